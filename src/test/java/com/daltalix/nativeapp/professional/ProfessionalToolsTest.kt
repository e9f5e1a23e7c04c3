/*
 * Exercises the customers, notes and calendar repositories and the customers and notes view models
 * against TestBackend. Tests that pass their own order and conversation lists with no token and an
 * unknown business id check the local fallback. Tests that call professionalBusiness sign a seller
 * in first, so the server answers. The paging tests drive the view models on the main looper with
 * awaitMain and settleMain, and use TestBackend.holdNext to control which answer arrives first.
 */
package com.daltalix.nativeapp.professional

import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.OrderItem
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.professional.calendar.AppointmentStatus
import com.daltalix.nativeapp.professional.calendar.CalendarRepository
import com.daltalix.nativeapp.professional.calendar.CalendarSourceType
import com.daltalix.nativeapp.professional.customers.CustomerFilter
import com.daltalix.nativeapp.professional.customers.CustomerSort
import com.daltalix.nativeapp.professional.customers.CustomerStatus
import com.daltalix.nativeapp.professional.customers.CustomersRepository
import com.daltalix.nativeapp.professional.customers.CustomersUiState
import com.daltalix.nativeapp.professional.customers.CustomersViewModel
import com.daltalix.nativeapp.professional.notes.NoteDraft
import com.daltalix.nativeapp.professional.notes.NotePriority
import com.daltalix.nativeapp.professional.notes.NotesFilter
import com.daltalix.nativeapp.professional.notes.NotesRepository
import com.daltalix.nativeapp.professional.notes.NotesUiState
import com.daltalix.nativeapp.professional.notes.NotesViewModel
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.testing.awaitMain
import com.daltalix.nativeapp.testing.settleMain
import com.daltalix.stubs.Appointment
import com.daltalix.stubs.Business
import com.daltalix.stubs.Note
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the customers, notes and calendar tools rest on, against the stand-in backend. Without
 * a sign-in the server refuses (401) and the tools fall back on what the app knows itself. The
 * repositories keep a process-wide cache, so every test uses its own business id.
 */
@RunWith(RobolectricTestRunner::class)
class ProfessionalToolsTest {
    /**
     * JUnit builds a new instance for each test, so this reset runs before every test: the store
     * is emptied, the token dropped and ApiClient pointed at the backend.
     */
    private val store = TestBackend.reset()

    /** A signed-in seller with a Professional business, paid and verified unless [active] is false. */
    private fun professionalBusiness(active: Boolean = true): Business {
        val owner = store.addUser("jan@example.sr", "geheim123", "Jan")
        // The token is set on the shared ApiClient, so every later call in the test is made as
        // this seller.
        ApiClient.setAuthToken(store.tokenFor(owner))
        return store.addBusiness(owner, "Kapsalon Jan", planTier = "middel").apply {
            // With active false the business keeps whatever statuses addBusiness gave it, which
            // the forbidden-answer test relies on.
            if (active) { subscriptionStatus = "active"; verificationStatus = "approved" }
        }
    }

    @Test
    fun customersAndTheirHistoryComeFromSellerOrdersAndConversationsWhenTheServerFails() = runBlocking {
        // Both orders come from one buyer whose emails differ only in case, so they merge into one
        // customer; their timestamps mix a space and a "T" separator.
        val orders = listOf(
            Order(id = "o1", buyerName = "Ann", buyerEmail = "ann@mail.sr", status = "completed", createdAt = "2025-03-02 10:00:00", items = listOf(OrderItem(title = "Brood"))),
            Order(id = "o2", buyerName = "Ann", buyerEmail = "ANN@mail.sr", orderType = "booking", status = "pending", createdAt = "2025-03-20T09:00:00", items = listOf(OrderItem(title = "Knippen"))),
        )
        // The first conversation matches that buyer by email; the second has no email and becomes
        // a customer of its own.
        val conversations = listOf(
            Conversation(conversationUid = "c1", customerName = "Ann", customerEmail = "ann@mail.sr", unreadCount = 2, lastMessageAt = "2025-03-10 08:00:00"),
            Conversation(conversationUid = "c2", customerName = "Piet", lastMessageAt = "2025-01-01 08:00:00"),
        )
        val repository = CustomersRepository()

        // Page 1, 25 per page, empty query, sorted by name. With no token the server call fails,
        // so the list is built from the passed orders and conversations.
        val customers = repository.getCustomers("b-customers", "", CustomerFilter.ALL, CustomerSort.NAME, 1, 25, orders, conversations).getOrThrow().customers
        assertEquals(listOf("Ann", "Piet"), customers.map { it.displayName })
        val ann = customers.first()
        // One order, one booking; the open booking and two unread messages are three open items.
        assertEquals(listOf(1, 1, 3), listOf(ann.ordersCount, ann.bookingsCount, ann.openItemsCount))
        // The customer with open items is FOLLOW_UP; the one with only an old conversation is NEW.
        assertEquals(listOf(CustomerStatus.FOLLOW_UP, CustomerStatus.NEW), customers.map { it.status })
        // The lower-case "pie" still finds a name that starts with a capital, so matching ignores
        // case and accepts part of a name.
        val found = repository.getCustomers("b-customers", "pie", CustomerFilter.ALL, CustomerSort.NAME, 1, 25, orders, conversations).getOrThrow()
        assertEquals(listOf("Piet"), found.customers.map { it.displayName })

        // Newest first by time, not by the "d MMM" label text.
        val timeline = repository.getTimeline("b-customers", ann, 1, 25, orders, conversations).getOrThrow().items
        // The pending booking is the newest entry, the conversation comes next and the completed
        // order is the oldest.
        assertEquals(listOf("Boeking", "Gesprek", "Bestelling"), timeline.map { it.title })
    }

    @Test
    fun theCustomerListFetchesEachPageOnceAndARefreshDropsAPageStillOnItsWay() {
        val business = professionalBusiness()
        // 26 customers, one more than the page size of 25, so page 2 holds exactly one.
        repeat(26) { store.startConversation(store.addUser("klant$it@example.sr", "geheim123", "Klant $it"), business) }
        val viewModel = CustomersViewModel(business.id.toString())
        // Null while a next page is loading, so a count is only read from a settled list.
        fun shown() = (viewModel.uiState.value as? CustomersUiState.Success)?.takeUnless { it.isLoadingMore }?.customers?.size
        // Empty local sources, so every customer shown must come from the server.
        viewModel.setLocalSources(emptyList(), emptyList())
        awaitMain { shown() == 25 }
        // The list end is reached twice before page 2 answers: that page is appended once.
        viewModel.loadNextPage()
        // This second call arrives while page 2 is still loading. A final count of 26 rather than
        // 27 shows the page was appended once.
        viewModel.loadNextPage()
        awaitMain { (shown() ?: 0) > 25 }
        // settleMain gives a duplicate answer time to arrive before the count is checked.
        settleMain()
        assertEquals(26, shown())

        viewModel.refresh()
        awaitMain { shown() == 25 }
        // Holds the next page-2 customers request, so the refresh below is answered before it.
        val pageTwo = TestBackend.holdNext { it.query["action"] == "customers" && it.query["page"] == "2" }
        viewModel.loadNextPage()
        // The refresh comes while page 2 is held, so that page's answer is stale by the time it
        // arrives.
        viewModel.refresh()
        awaitMain { shown() == 25 }
        // Releasing the hold lets the stale answer arrive; the count staying at 25 shows it was
        // dropped.
        pageTwo.countDown()
        settleMain()
        assertEquals(25, shown())
    }

    @Test
    fun theNoteListFetchesEachPageOnce() {
        val business = professionalBusiness()
        // The notes go straight into the store under the signed-in business; 26 of them leave one
        // for page 2.
        repeat(26) { store.notes += Note(store.newId(), business.id, store.now()).apply { text = "Notitie $it"; customerName = "Klant $it" } }
        val viewModel = NotesViewModel(business.id.toString())
        fun shown() = (viewModel.uiState.value as? NotesUiState.Success)?.takeUnless { it.isLoadingMore }?.notes?.size
        awaitMain { shown() == 25 }
        viewModel.loadNextPage()
        // This second call arrives while page 2 is in flight; 26 afterwards means that page was
        // appended once.
        viewModel.loadNextPage()
        awaitMain { (shown() ?: 0) > 25 }
        settleMain()
        assertEquals(26, shown())
    }

    @Test
    fun notesAreFilteredSearchedAndFollowedUpInTheLocalCacheWhenTheServerFails() = runBlocking {
        val repository = NotesRepository()
        // The follow-up dates are built from today's date: one for today and one three days on.
        val today = LocalDate.now()
        // No token and an unknown business id, so the note is created in the local cache; its
        // returned id is used below.
        val ann = repository.createNote("b-notes", NoteDraft(customerName = "Ann", noteText = "Offerte nabellen", followUpAt = today.toString())).getOrThrow()
        repository.createNote("b-notes", NoteDraft(customerName = "Bob", noteText = "Wil blauw", priority = NotePriority.HIGH))
        repository.createNote("b-notes", NoteDraft(customerName = "Cor", noteText = "Komt volgende week langs", followUpAt = today.plusDays(3).toString()))
        // Collects the names into a set, so the checks ignore the list order.
        suspend fun names(filter: NotesFilter, query: String = "") =
            repository.getNotes("b-notes", query, filter, 1, 25).getOrThrow().notes.map { it.customerName }.toSet()

        assertEquals(setOf("Ann", "Cor"), names(NotesFilter.FOLLOW_UP))
        assertEquals(setOf("Ann"), names(NotesFilter.TODAY))
        assertEquals(setOf("Ann", "Cor"), names(NotesFilter.THIS_WEEK))
        assertEquals(setOf("Bob"), names(NotesFilter.HIGH))
        // The upper-case query matches the lower-case word in one note's text, so search ignores
        // case and looks at the note text.
        assertEquals(setOf("Cor"), names(NotesFilter.ALL, "WEEK"))
        // Marking the follow-up done takes the note out of FOLLOW_UP even though its date is still
        // set.
        repository.markFollowUpDone("b-notes", ann.id, true).getOrThrow()
        assertEquals(setOf("Cor"), names(NotesFilter.FOLLOW_UP))
    }

    @Test
    fun aCalendarDayMergesAppointmentsBookingsAndOpenFollowUpsAndKeepsABookingsNewStatus() = runBlocking {
        val day = LocalDate.of(2025, 4, 7)
        val business = professionalBusiness()
        // A manual appointment in the store on the tested day.
        store.appointments += Appointment(store.newId(), business.id, store.now()).apply { title = "Intake"; date = "2025-04-07"; startTime = "11:00"; status = "confirmed" }
        // A follow-up note on the same day, created while the seller is signed in.
        NotesRepository().createNote(business.id.toString(), NoteDraft(customerName = "Ann", noteText = "Offerte nabellen", followUpAt = "2025-04-07")).getOrThrow()
        // Two orders fall on the tested day, and only the first is a booking. The plain order and
        // the next day's booking stay out of the day.
        val orders = listOf(
            Order(id = "o1", buyerName = "Bo", orderType = "booking", status = "pending", createdAt = "2025-04-07 09:00:00", items = listOf(OrderItem(title = "Knippen"))),
            Order(id = "o2", buyerName = "Bo", createdAt = "2025-04-07 10:00:00", items = listOf(OrderItem(title = "Shampoo"))),
            Order(id = "o3", buyerName = "Bo", orderType = "booking", createdAt = "2025-04-08 09:00:00"),
        )
        val repository = CalendarRepository()

        val first = repository.getDay(business.id.toString(), day, orders).getOrThrow()
        // The follow-up row takes a fixed title, not the note's text.
        assertEquals(listOf("Intake", "Knippen", "Opvolging"), first.map { it.title })
        assertEquals(listOf(CalendarSourceType.MANUAL_APPOINTMENT, CalendarSourceType.BOOKING, CalendarSourceType.FOLLOW_UP_NOTE), first.map { it.sourceType })
        // The server knows no appointment under a booking row's id (404); the new status is kept here.
        repository.changeStatus(business.id.toString(), first[1].id, AppointmentStatus.COMPLETED).getOrThrow()
        // A second getDay reads the kept status back for the same row.
        assertEquals(AppointmentStatus.COMPLETED, repository.getDay(business.id.toString(), day, orders).getOrThrow()[1].status)
    }

    @Test
    fun aForbiddenAnswerSaysTheToolBelongsToProfessional() = runBlocking {
        // The seller is signed in but the business is not active, so the server refuses the tools.
        val id = professionalBusiness(active = false).id.toString()
        val message = "Deze functie hoort bij Professional."
        // All three repositories turn that refusal into the same message, read from the failed
        // Result.
        assertEquals(message, CustomersRepository().getCustomers(id, "", CustomerFilter.ALL, CustomerSort.LAST_ACTIVE, 1, 25, emptyList(), emptyList()).exceptionOrNull()?.message)
        assertEquals(message, NotesRepository().getNotes(id, "", NotesFilter.ALL, 1, 25).exceptionOrNull()?.message)
        assertEquals(message, CalendarRepository().getDay(id, LocalDate.now(), emptyList()).exceptionOrNull()?.message)
    }
}
