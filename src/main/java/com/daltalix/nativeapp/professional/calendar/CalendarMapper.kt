/*
 * Converts calendar entries between API transfer objects, domain appointments, screen rows and
 * save requests, and builds one day's appointments from booking orders and unfinished follow-up
 * notes. Incoming text is normalized on the way in: blank strings become null, dates are cut to
 * their date part, and free-form source and status strings fold into enums with a fallback. All
 * three sources end up in the same CalendarAppointment shape, told apart by sourceType and an id
 * prefix, so callers can merge them into one list.
 */
package com.daltalix.nativeapp.professional.calendar

import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.professional.customers.toShortDate
import com.daltalix.nativeapp.professional.notes.CustomerNote
import com.daltalix.nativeapp.professional.notes.NotePriority
import com.daltalix.nativeapp.ui.buyerDisplayName
import com.daltalix.nativeapp.ui.displayStatus
import com.daltalix.nativeapp.ui.isBooking
import com.daltalix.nativeapp.ui.itemSummary
import com.daltalix.nativeapp.ui.managementKey
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Returns null when date or title is missing or blank, so callers must drop those entries. Every
 * other blank string becomes null, and a blank businessId falls back to the given one.
 */
fun CalendarAppointmentDto.toDomain(fallbackBusinessId: String): CalendarAppointment? {
    val safeDate = date?.takeIf { it.isNotBlank() } ?: return null
    val safeTitle = title?.takeIf { it.isNotBlank() } ?: return null
    // Without an id, one is made from the title hash plus the raw date, so two id-less entries
    // with the same title and date get the same id. The stored date keeps only the text before the
    // first T or space, so a full timestamp shrinks to its date part.
    return CalendarAppointment(
        id = id?.takeIf { it.isNotBlank() } ?: "appointment_${safeTitle.hashCode()}_$safeDate",
        sourceType = sourceType.toCalendarSourceType(),
        sourceId = sourceId?.takeIf { it.isNotBlank() },
        businessId = businessId?.takeIf { it.isNotBlank() } ?: fallbackBusinessId,
        customerId = customerId?.takeIf { it.isNotBlank() },
        customerName = customerName?.takeIf { it.isNotBlank() },
        title = safeTitle,
        subtitle = subtitle?.takeIf { it.isNotBlank() },
        date = safeDate.substringBefore("T").substringBefore(" "),
        startTime = startTime?.takeIf { it.isNotBlank() },
        endTime = endTime?.takeIf { it.isNotBlank() },
        status = status.toAppointmentStatus(),
        note = note?.takeIf { it.isNotBlank() },
        phone = phone?.takeIf { it.isNotBlank() },
        conversationId = conversationId?.takeIf { it.isNotBlank() }
    )
}

/**
 * A missing start time gives the all-day label even when an end time exists. A start without an
 * end shows just the start. Otherwise both are joined, so 09:00 and 10:30 become "09:00 - 10:30".
 */
fun CalendarAppointment.toUiModel(): CalendarAppointmentUiModel {
    val timeLabel = when {
        startTime.isNullOrBlank() -> "Hele dag"
        endTime.isNullOrBlank() -> startTime
        else -> "$startTime - $endTime"
    }
    // Messaging is offered when either a conversation id or a customer id exists. raw keeps the
    // domain object for actions taken from the row.
    return CalendarAppointmentUiModel(
        id = id,
        timeLabel = timeLabel,
        title = title,
        customerLabel = customerName?.takeIf { it.isNotBlank() } ?: "Geen klant",
        subtitle = subtitle,
        statusLabel = status.label(),
        note = note,
        canCall = !phone.isNullOrBlank(),
        canMessage = !conversationId.isNullOrBlank() || !customerId.isNullOrBlank(),
        raw = this
    )
}

/**
 * Only the title is trimmed. Blank times and notes are sent as null, and the customer fields pass
 * through unchanged. The status goes out as the lowercase enum name, which toAppointmentStatus
 * maps back to the same value for every status.
 */
fun AppointmentDraft.toRequest(businessId: String): AppointmentUpsertRequest {
    return AppointmentUpsertRequest(
        businessId = businessId,
        customerId = customerId,
        customerName = customerName,
        title = title.trim(),
        date = date,
        startTime = startTime?.takeIf { it.isNotBlank() },
        endTime = endTime?.takeIf { it.isNotBlank() },
        note = note?.takeIf { it.isNotBlank() },
        status = status.apiValue()
    )
}

/**
 * The given id is used as both id and sourceId, and the status string is parsed back into the
 * enum.
 */
fun AppointmentUpsertRequest.toLocalAppointment(id: String): CalendarAppointment {
    return CalendarAppointment(
        id = id,
        sourceType = CalendarSourceType.MANUAL_APPOINTMENT,
        sourceId = id,
        businessId = businessId,
        customerId = customerId,
        customerName = customerName,
        title = title,
        subtitle = "Handmatige afspraak",
        date = date,
        startTime = startTime,
        endTime = endTime,
        status = status.toAppointmentStatus(),
        note = note
    )
}

fun buildBookingAppointments(
    businessId: String,
    selectedDate: LocalDate,
    orders: List<Order>
): List<CalendarAppointment> {
    // Only bookings whose createdAt date part equals selectedDate in yyyy-MM-dd form are kept.
    // Orders with a null createdAt drop out. The customer id uses the buyer email, or the phone
    // when there is no email, and an order status of "paid" maps to COMPLETED.
    return orders
        .filter { it.isBooking() }
        .filter { it.createdAt?.substringBefore("T")?.substringBefore(" ") == selectedDate.toString() }
        .map { order ->
            CalendarAppointment(
                id = "booking_${order.managementKey()}",
                sourceType = CalendarSourceType.BOOKING,
                sourceId = order.managementKey(),
                businessId = businessId,
                customerId = order.buyerEmail ?: order.buyerPhone,
                customerName = order.buyerDisplayName(),
                title = order.itemSummary(),
                subtitle = "Boeking",
                date = selectedDate.toString(),
                status = order.status.toAppointmentStatus(),
                note = order.displayStatus(),
                phone = order.buyerPhone
            )
        }
}

fun buildFollowUpAppointments(
    businessId: String,
    selectedDate: LocalDate,
    notes: List<CustomerNote>
): List<CalendarAppointment> {
    return notes
        .filter {
            // Keeps notes of this business whose follow-up date part matches the day and that are
            // not done yet. Only HIGH priority gets a subtitle.
            it.businessId == businessId &&
                it.followUpAt?.substringBefore("T")?.substringBefore(" ") == selectedDate.toString() &&
                !it.isFollowUpDone
        }
        .map { note ->
            CalendarAppointment(
                id = "follow_${note.id}",
                sourceType = CalendarSourceType.FOLLOW_UP_NOTE,
                sourceId = note.id,
                businessId = businessId,
                customerId = note.customerId,
                customerName = note.customerName,
                title = "Opvolging",
                subtitle = if (note.priority == NotePriority.HIGH) "Hoog" else null,
                date = selectedDate.toString(),
                status = AppointmentStatus.FOLLOW_UP,
                note = note.noteText
            )
        }
}

fun String?.toCalendarSourceType(): CalendarSourceType {
    // Input is trimmed and lowercased first. Null and unknown values become MANUAL_APPOINTMENT.
    return when (this?.trim()?.lowercase(Locale.US)) {
        "boeking", "booking" -> CalendarSourceType.BOOKING
        "notitie", "note", "follow_up_note" -> CalendarSourceType.FOLLOW_UP_NOTE
        else -> CalendarSourceType.MANUAL_APPOINTMENT
    }
}

fun String?.toAppointmentStatus(): AppointmentStatus {
    // Matching ignores case and surrounding spaces, so " Paid " becomes COMPLETED. Null and
    // unknown values become NEW.
    return when (this?.trim()?.lowercase(Locale.US)) {
        "confirmed", "bevestigd", "ingepland", "booked" -> AppointmentStatus.CONFIRMED
        "active", "in_progress", "active work" -> AppointmentStatus.ACTIVE
        "completed", "afgerond", "paid" -> AppointmentStatus.COMPLETED
        "cancelled", "canceled", "geannuleerd" -> AppointmentStatus.CANCELLED
        "no_show", "no-show" -> AppointmentStatus.NO_SHOW
        "follow_up", "opvolging" -> AppointmentStatus.FOLLOW_UP
        else -> AppointmentStatus.NEW
    }
}

fun AppointmentStatus.label(): String {
    return when (this) {
        AppointmentStatus.NEW -> "Nieuw"
        AppointmentStatus.CONFIRMED -> "Bevestigd"
        AppointmentStatus.ACTIVE -> "Actief"
        AppointmentStatus.COMPLETED -> "Afgerond"
        AppointmentStatus.CANCELLED -> "Geannuleerd"
        AppointmentStatus.NO_SHOW -> "No-show"
        AppointmentStatus.FOLLOW_UP -> "Opvolging"
    }
}

fun AppointmentStatus.apiValue(): String = name.lowercase(Locale.US)

/**
 * Dutch locale, with abbreviated weekday and month names.
 */
fun LocalDate.dayLabel(): String = format(DateTimeFormatter.ofPattern("EEE d MMM yyyy", Locale("nl")))

fun String.toCalendarDateLabel(): String = toShortDate()
