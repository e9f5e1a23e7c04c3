/*
 * Loads a business's customer notes page by page from the repository and exposes them as a state
 * flow of loading, empty, success or error states, next to flows for the search query and filter.
 * loadNotes restarts at page 1 and replaces the list, while loadNextPage appends the following
 * page to the accumulated notes as long as the server reports more. Query changes reload after a
 * debounce, and filter changes reload at once. Create, update, delete and follow-up calls go to
 * the repository and reload from the first page on success, or show an error state on failure.
 */
package com.daltalix.nativeapp.professional.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val NOTES_PAGE_SIZE = 25

/**
 * Each keystroke cancels the pending wait, so a reload runs only after 350 ms with no further
 * typing.
 */
private const val NOTES_SEARCH_DEBOUNCE_MILLIS = 350L

class NotesViewModel(
    private val businessId: String,
    private val repository: NotesRepository = NotesRepository()
) : ViewModel() {
    private val _uiState = MutableStateFlow<NotesUiState>(NotesUiState.Loading)
    val uiState: StateFlow<NotesUiState> = _uiState.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _selectedFilter = MutableStateFlow(NotesFilter.ALL)
    val selectedFilter: StateFlow<NotesFilter> = _selectedFilter.asStateFlow()

    /**
     * These fields are shared by loadNotes and loadNextPage: the page number, whether more pages
     * exist, and the notes gathered so far.
     */
    private var currentPage = 1
    private var hasNext = false
    private var notes = emptyList<CustomerNote>()
    private var searchJob: Job? = null
    private var loadJob: Job? = null

    /**
     * The first page is fetched at construction, so the screen gets data without an explicit call.
     */
    init {
        loadNotes()
    }

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(NOTES_SEARCH_DEBOUNCE_MILLIS)
            loadNotes()
        }
    }

    fun selectFilter(filter: NotesFilter) {
        _selectedFilter.value = filter
        loadNotes()
    }

    fun refresh() {
        loadNotes()
    }

    fun loadNotes() {
        // The page counter is reset before the request, so a later loadNextPage continues from
        // page 2 of the new list.
        currentPage = 1
        _uiState.value = NotesUiState.Loading
        // The load still running was for the previous search or filter, or is a next page of the
        // old list: it is cancelled so its answer cannot replace or extend the new list.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            repository.getNotes(
                businessId = businessId,
                query = _searchQuery.value,
                filter = _selectedFilter.value,
                page = currentPage,
                perPage = NOTES_PAGE_SIZE
            )
                .onSuccess { page ->
                    notes = page.notes
                    hasNext = page.hasNext
                    // A result with no notes becomes Empty, not a Success with an empty list, so
                    // loadNextPage cannot page from it.
                    _uiState.value = if (notes.isEmpty()) {
                        NotesUiState.Empty
                    } else {
                        // The label is built once from the server total, for example 60 becomes
                        // "60 notities", and later pages reuse it unchanged.
                        NotesUiState.Success(
                            notes = notes.map { it.toUiModel() },
                            totalLabel = "${page.total} notities",
                            hasNext = hasNext
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.value = NotesUiState.Error(error.message ?: "Kon notities niet laden")
                }
        }
    }

    fun loadNextPage() {
        if (!hasNext) return
        // Paging continues only from a Success state. During Loading, Empty or Error, or while the
        // next page is still being fetched, the call returns without a request.
        val current = (_uiState.value as? NotesUiState.Success)?.takeUnless { it.isLoadingMore } ?: return
        _uiState.value = current.copy(isLoadingMore = true)
        // Storing the job in loadJob lets a new search, filter or refresh cancel this page fetch.
        loadJob = viewModelScope.launch {
            // currentPage advances only on success, so a failed fetch is retried with the same
            // number; after page 1 holds 25 notes, page 2 is requested, and on success the list
            // grows to as many as 50.
            val nextPage = currentPage + 1
            repository.getNotes(
                businessId = businessId,
                query = _searchQuery.value,
                filter = _selectedFilter.value,
                page = nextPage,
                perPage = NOTES_PAGE_SIZE
            )
                .onSuccess { page ->
                    currentPage = nextPage
                    notes = notes + page.notes
                    hasNext = page.hasNext
                    _uiState.value = NotesUiState.Success(
                        notes = notes.map { it.toUiModel() },
                        totalLabel = current.totalLabel,
                        hasNext = hasNext
                    )
                }
                .onFailure {
                    // On failure the earlier list is restored with its spinner cleared, rather
                    // than showing an error state, so the user can scroll to retry.
                    _uiState.value = current.copy(isLoadingMore = false)
                }
        }
    }

    fun createNote(draft: NoteDraft, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            repository.createNote(businessId, draft)
                .onSuccess {
                    // onDone runs before the reload, which resets the list to page 1 and shows
                    // Loading first.
                    onDone()
                    loadNotes()
                }
                .onFailure { error ->
                    _uiState.value = NotesUiState.Error(error.message ?: "Kon notitie niet opslaan")
                }
        }
    }

    fun updateNote(noteId: String, draft: NoteDraft, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            repository.updateNote(businessId, noteId, draft)
                .onSuccess {
                    onDone()
                    loadNotes()
                }
                .onFailure { error ->
                    _uiState.value = NotesUiState.Error(error.message ?: "Kon notitie niet wijzigen")
                }
        }
    }

    fun deleteNote(noteId: String) {
        viewModelScope.launch {
            // A successful delete reloads from page 1, which drops any further pages that were
            // loaded.
            repository.deleteNote(businessId, noteId)
                .onSuccess { loadNotes() }
                .onFailure { error ->
                    _uiState.value = NotesUiState.Error(error.message ?: "Kon notitie niet verwijderen")
                }
        }
    }

    fun markFollowUpDone(noteId: String, done: Boolean) {
        viewModelScope.launch {
            // The follow-up flag is set to the given value rather than toggled, and the list is
            // reloaded to show it.
            repository.markFollowUpDone(businessId, noteId, done)
                .onSuccess { loadNotes() }
                .onFailure { error ->
                    _uiState.value = NotesUiState.Error(error.message ?: "Kon opvolging niet bijwerken")
                }
        }
    }
}
