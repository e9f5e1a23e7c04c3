/*
 * Loads, creates, edits and deletes professional customer notes through the remote API, and
 * mirrors each result into an in-memory map shared by all instances. Each public call runs the
 * network step in runCatching. If that fails, recoverCatching turns an HTTP 403 into a
 * Professional-tier error; any other failure is answered from the local map or applied to it, so
 * offline edits still succeed. Note lists come from pageNotes, which filters, searches, sorts and
 * slices the cached notes. Every map access is synchronized on the map itself.
 */
package com.daltalix.nativeapp.professional.notes

import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.DaltalixApi
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

class NotesRepository(
    private val api: DaltalixApi = ApiClient.api
) {
    suspend fun getNotes(
        businessId: String,
        query: String,
        filter: NotesFilter,
        page: Int,
        perPage: Int
    ): Result<NotesPage> = runCatching {
        val response = api.getProfessionalNotes(
            businessId = businessId,
            query = query.ifBlank { null },
            filter = filter.apiValue,
            page = page,
            perPage = perPage
        )
        if (!response.success) error(response.message ?: "Kon notities niet laden")
        val remote = response.data.orEmpty().mapNotNull { it.toDomain(businessId) }
        // Remote notes are merged before paging, so the page is built from the cache and also
        // includes notes that exist only locally.
        mergeRemote(remote)
        pageNotes(
            businessId = businessId,
            query = query,
            filter = filter,
            page = page,
            perPage = perPage,
            remoteHasNext = response.pagination?.hasNext,
            remoteTotal = response.pagination?.total
        )
    }.recoverCatching { error ->
        // A cancelled call is thrown on rather than answered from the cache.
        if (error is CancellationException) throw error
        // error() throws inside recoverCatching, so the 403 message becomes the Result's failure
        // instead of falling through to the cache.
        if (error is HttpException && error.code() == 403) error("Deze functie hoort bij Professional.")
        // Any other failure is answered from the cache with no remote pagination, so the total and
        // hasNext values are computed locally.
        pageNotes(businessId, query, filter, page, perPage)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getCustomerNotes(
        businessId: String,
        customerId: String
    ): Result<List<CustomerNote>> = runCatching {
        val response = api.getProfessionalCustomerNotes(
            businessId = businessId,
            customerId = customerId
        )
        if (!response.success) error(response.message ?: "Kon klantnotities niet laden")
        val remote = response.data.orEmpty().mapNotNull { it.toDomain(businessId) }
        mergeRemote(remote)
        // The list is rebuilt from the whole cache, which can include notes saved offline, and
        // ordered newest createdAt first.
        allLocal()
            .filter { it.businessId == businessId && it.customerId == customerId }
            .sortedByDescending { it.createdAt }
    }.recoverCatching { error ->
        if (error is HttpException && error.code() == 403) error("Deze functie hoort bij Professional.")
        allLocal()
            .filter { it.businessId == businessId && it.customerId == customerId }
            .sortedByDescending { it.createdAt }
    }

    suspend fun createNote(
        businessId: String,
        draft: NoteDraft
    ): Result<CustomerNote> = runCatching {
        val request = draft.toRequest(businessId)
        val response = api.createProfessionalNote(request)
        if (!response.success) error(response.message ?: "Kon notitie niet opslaan")
        val created = response.data?.toDomain(businessId) ?: error("Notitie niet ontvangen")
        upsertLocal(created)
        created
    }.recoverCatching { error ->
        if (error is HttpException && error.code() == 403) error("Deze functie hoort bij Professional.")
        // An offline-created note keeps the draft's id, or gets a random "local_note_" id, and is
        // stored only in the cache.
        val local = draft.toRequest(businessId).toLocalNote(draft.id ?: "local_note_${UUID.randomUUID()}")
        upsertLocal(local)
        local
    }

    suspend fun updateNote(
        businessId: String,
        noteId: String,
        draft: NoteDraft
    ): Result<CustomerNote> = runCatching {
        // The draft's id is overwritten with noteId so the request body matches the note being
        // updated.
        val request = draft.copy(id = noteId).toRequest(businessId)
        val response = api.updateProfessionalNote(noteId, request)
        if (!response.success) error(response.message ?: "Kon notitie niet wijzigen")
        val updated = response.data?.toDomain(businessId) ?: error("Notitie niet ontvangen")
        upsertLocal(updated)
        updated
    }.recoverCatching { error ->
        if (error is HttpException && error.code() == 403) error("Deze functie hoort bij Professional.")
        // The cached version, if any, is passed to toLocalNote along with the edited request.
        val existing = allLocal().firstOrNull { it.id == noteId }
        val local = draft.toRequest(businessId).toLocalNote(noteId, existing)
        upsertLocal(local)
        local
    }

    suspend fun deleteNote(
        businessId: String,
        noteId: String
    ): Result<Unit> = runCatching {
        // The response is ignored, so any call that does not throw counts as a successful delete.
        api.deleteProfessionalNote(
            businessId = businessId,
            noteId = noteId
        )
        removeLocal(noteId)
        Unit
    }.recoverCatching { error ->
        if (error is HttpException && error.code() == 403) error("Deze functie hoort bij Professional.")
        // The note is also removed from the cache after a non-403 failure, so it disappears
        // locally even if the server still has it.
        removeLocal(noteId)
        Unit
    }

    suspend fun markFollowUpDone(
        businessId: String,
        noteId: String,
        done: Boolean
    ): Result<Unit> = runCatching {
        api.updateProfessionalNoteFollowUp(
            noteId = noteId,
            request = FollowUpDoneRequest(
                businessId = businessId,
                isFollowUpDone = done
            )
        )
        // updateLocal does nothing when the note is not cached.
        updateLocal(noteId) { current ->
                current.copy(
                    isFollowUpDone = done,
                    updatedAt = todayIso()
                )
        }
        Unit
    }.recoverCatching { error ->
        if (error is HttpException && error.code() == 403) error("Deze functie hoort bij Professional.")
        updateLocal(noteId) { current ->
                current.copy(
                    isFollowUpDone = done,
                    updatedAt = todayIso()
                )
        }
        Unit
    }

    private fun pageNotes(
        businessId: String,
        query: String,
        filter: NotesFilter,
        page: Int,
        perPage: Int,
        remoteHasNext: Boolean? = null,
        remoteTotal: Int? = null
    ): NotesPage {
        // Search is case-insensitive and matches note text, customer name or author name;
        // listOfNotNull skips null fields.
        val normalizedQuery = query.trim().lowercase(Locale.ROOT)
        val filtered = allLocal()
            .filter { it.businessId == businessId }
            .filter { note -> note.matchesFilter(filter) }
            .filter { note ->
                normalizedQuery.isBlank() || listOfNotNull(
                    note.noteText,
                    note.customerName,
                    note.authorName
                ).any { it.lowercase(Locale.ROOT).contains(normalizedQuery) }
            }
            .sortedWith(compareByDescending<CustomerNote> { it.followUpAt.orEmpty() }.thenByDescending { it.createdAt })
        // Pages are 1-based: page 3 with perPage 20 starts at index 40, and page 0 or below is
        // clamped to 0.
        val fromIndex = ((page - 1) * perPage).coerceAtLeast(0)
        val notes = filtered.drop(fromIndex).take(perPage)
        return NotesPage(
            notes = notes,
            total = remoteTotal ?: filtered.size,
            hasNext = remoteHasNext ?: (filtered.size > fromIndex + perPage)
        )
    }

    private fun allLocal(): List<CustomerNote> = synchronized(localNotes) {
        localNotes.values.toList()
    }

    private fun mergeRemote(notes: List<CustomerNote>) {
        synchronized(localNotes) {
            notes.forEach { localNotes[it.id] = it }
        }
    }

    private fun upsertLocal(note: CustomerNote) {
        synchronized(localNotes) {
            localNotes[note.id] = note
        }
    }

    private fun removeLocal(noteId: String): CustomerNote? = synchronized(localNotes) {
        localNotes.remove(noteId)
    }

    private fun updateLocal(noteId: String, transform: (CustomerNote) -> CustomerNote): Unit? = synchronized(localNotes) {
        localNotes[noteId]?.let { localNotes[noteId] = transform(it) }
    }

    companion object {
        /**
         * Lives in the companion object, so all repository instances share one cache for the life
         * of the process; the map is not thread-safe itself, hence every access is synchronized.
         */
        private val localNotes: LinkedHashMap<String, CustomerNote> = linkedMapOf()
    }
}
