/*
 * Builds a professional's calendar day from three sources: the remote calendar, an in-memory cache
 * of appointments, and rows derived from local orders and follow-up notes. Writes go to the API
 * first. When a write fails with anything other than a 403, the change is kept only in the cache,
 * so the screen still shows it. The cache lives in the companion object, so every instance shares
 * it, and all access to it synchronizes on localAppointments.
 */
package com.daltalix.nativeapp.professional.calendar

import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.DaltalixApi
import com.daltalix.nativeapp.professional.notes.NotesFilter
import com.daltalix.nativeapp.professional.notes.NotesRepository
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

class CalendarRepository(
    private val api: DaltalixApi = ApiClient.api,
    private val notesRepository: NotesRepository = NotesRepository(),
) {
    /**
     * Remote rows are cached before the day is built. Any failure except cancellation or a 403
     * produces a day built from cached and derived rows only.
     */
    suspend fun getDay(businessId: String, date: LocalDate, localOrders: List<Order>): Result<List<CalendarAppointment>> = runCatching {
        val response = api.getProfessionalCalendarDay(businessId, date.toString())
        // error throws inside runCatching, so an unsuccessful response also reaches the local
        // fallback below.
        if (!response.success) error(response.message ?: "Kalender kon niet worden geladen.")
        val remote = response.data.orEmpty().mapNotNull { it.toDomain(businessId) }
        mergeRemote(remote)
        buildDayFromSources(businessId, date, localOrders, remote)
    }.recoverCatching { error ->
        // Without the remote calendar, fall back to locally known appointments unless access is
        // denied or the call was cancelled.
        if (error is CancellationException) throw error
        if (error is HttpException && error.code() == 403) error("Deze functie hoort bij Professional.")
        buildDayFromSources(businessId, date, localOrders, emptyList())
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun createAppointment(businessId: String, draft: AppointmentDraft): Result<CalendarAppointment> = runCatching {
        val request = draft.toRequest(businessId)
        val response = api.createProfessionalAppointment(request)
        if (!response.success) error(response.message ?: "Kon afspraak niet opslaan")
        response.data?.toDomain(businessId) ?: error("Afspraak niet ontvangen")
    }.onSuccess(::upsertLocal).recoverCatching { error ->
        if (error is HttpException && error.code() == 403) error("Deze functie hoort bij Professional.")
        draft.toRequest(businessId).let { request ->
            val appointment = request.toLocalAppointment("local_appointment_${UUID.randomUUID()}")
            upsertLocal(appointment)
            appointment
        }
    }

    suspend fun changeStatus(businessId: String, appointmentId: String, status: AppointmentStatus): Result<Unit> = runCatching {
        api.updateProfessionalAppointmentStatus(
            appointmentId,
            AppointmentStatusRequest(businessId, status.apiValue()),
        )
        // The cache changes only after the API call returns without throwing. A failed call
        // reaches the same update through the fallback below, except on a 403.
        updateLocal(appointmentId) { it.copy(status = status) }
    }.recoverCatching { error ->
        if (error is HttpException && error.code() == 403) error("Deze functie hoort bij Professional.")
        updateLocal(appointmentId) { it.copy(status = status) }
    }

    suspend fun cancelAppointment(businessId: String, appointmentId: String): Result<Unit> = changeStatus(businessId, appointmentId, AppointmentStatus.CANCELLED)

    private suspend fun buildDayFromSources(
        businessId: String,
        date: LocalDate,
        localOrders: List<Order>,
        remote: List<CalendarAppointment>,
    ): List<CalendarAppointment> {
        val local = synchronized(localAppointments) { localAppointments.values.filter { it.businessId == businessId && it.date == date.toString() } }
        // Reads up to 500 follow-up notes from the first page with an empty query. A failed read
        // leaves followUps empty, and the day is still built.
        val followUps = notesRepository.getNotes(businessId, "", NotesFilter.FOLLOW_UP, 1, 500)
            .getOrNull()
            ?.notes
            .orEmpty()
        val derived = buildBookingAppointments(businessId, date, localOrders) + buildFollowUpAppointments(businessId, date, followUps)
        // Recorded so that updateLocal can find a derived row by its id.
        synchronized(localAppointments) { derived.forEach { derivedAppointments[it.id] = it } }
        // distinctBy keeps the first row per id, so remote wins over local, and local wins over
        // derived. A row without a start time sorts as "99:99", after any "HH:mm" value. For
        // example, "09:30", then "14:00", then an untimed row.
        return (remote + local + derived)
            .distinctBy { it.id }
            .sortedWith(compareBy<CalendarAppointment> { it.startTime ?: "99:99" }.thenBy { it.title })
    }

    private fun mergeRemote(appointments: List<CalendarAppointment>) {
        // Overwrites cached rows with the same id. Cached rows missing from the remote list are
        // kept.
        synchronized(localAppointments) { appointments.forEach { localAppointments[it.id] = it } }
    }

    private fun upsertLocal(appointment: CalendarAppointment) {
        synchronized(localAppointments) { localAppointments[appointment.id] = appointment }
    }

    private fun updateLocal(id: String, transform: (CalendarAppointment) -> CalendarAppointment) {
        synchronized(localAppointments) {
            // A booking or follow-up row is kept in the cache with its new status, which then wins
            // over the row built again from its order or note. Other unknown ids are ignored.
            val existing = localAppointments[id] ?: derivedAppointments[id] ?: return
            localAppointments[id] = transform(existing)
        }
    }

    companion object {
        /**
         * Insertion-ordered, and also the lock object for both maps.
         */
        private val localAppointments = linkedMapOf<String, CalendarAppointment>()

        // The booking and follow-up rows last built, by id; guarded by localAppointments too.
        private val derivedAppointments = mutableMapOf<String, CalendarAppointment>()
    }
}
