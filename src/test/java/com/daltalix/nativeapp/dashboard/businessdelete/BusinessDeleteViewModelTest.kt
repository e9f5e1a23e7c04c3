package com.daltalix.nativeapp.dashboard.businessdelete

import com.daltalix.nativeapp.dashboard.awaitMain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessDeleteViewModelTest {
    /** Answers as the backend does; records what the view model sends. */
    private class FakeDeleteApi(private val frozen: Boolean, private val cancelError: String? = null) : BusinessDeleteApi {
        val requests = mutableListOf<BusinessDeletionRequest>()

        override suspend fun getDeletionStatus(businessId: Long) = BusinessDeletionStatusResponse(
            success = true,
            data = BusinessDeletionStatusDto(
                businessId = businessId, businessName = "Bakkerij Zon", isFrozen = frozen,
                deletionStatus = if (frozen) "pending_deletion" else "none", remainingDays = 12, canCancel = frozen,
            ),
        )

        override suspend fun requestDeletion(request: BusinessDeletionRequest): BusinessDeletionActionResponse {
            requests += request
            return BusinessDeletionActionResponse(true, data = BusinessDeletionActionDto("pending_deletion", true, "2030-01-31", 30))
        }

        override suspend fun cancelDeletion(request: BusinessDeletionCancelRequest) =
            BusinessDeletionActionResponse(success = cancelError == null, error = cancelError)
    }

    @Test
    fun deletionNeedsTheTypedBusinessNameAndTheFreezeConsent() {
        val api = FakeDeleteApi(frozen = false)
        val viewModel = BusinessDeleteViewModel(BusinessDeleteRepository(api))
        viewModel.loadStatus(7)
        awaitMain { viewModel.uiState.value is BusinessDeleteUiState.ConfirmDelete }

        viewModel.updateUnderstandsFreeze(true)
        viewModel.updateConfirmName("Bakkerij Maan")
        assertFalse((viewModel.uiState.value as BusinessDeleteUiState.ConfirmDelete).canSubmit)
        viewModel.requestDeletion()
        val blocked = viewModel.uiState.value as BusinessDeleteUiState.ConfirmDelete
        assertEquals("Typ de bedrijfsnaam om door te gaan.", blocked.errors["confirmName"])
        assertTrue(api.requests.isEmpty())

        viewModel.updateConfirmName("  bakkerij zon ")
        viewModel.requestDeletion()
        awaitMain { viewModel.uiState.value is BusinessDeleteUiState.Frozen }

        assertEquals("bakkerij zon", api.requests.single().confirmBusinessName)
        assertTrue(api.requests.single().understandsFreeze)
        val frozen = (viewModel.uiState.value as BusinessDeleteUiState.Frozen).status
        assertEquals("30 dagen resterend", frozen.remainingDaysLabel)
        assertEquals("Bakkerij Zon", frozen.businessName)
    }

    @Test
    fun restoringWhileAnotherFreeBusinessIsActiveOpensTheUpgradeFlow() {
        val viewModel = BusinessDeleteViewModel(BusinessDeleteRepository(FakeDeleteApi(frozen = true, cancelError = "active_free_business_exists")))
        val events = mutableListOf<BusinessDeleteEvent>()
        val collector = CoroutineScope(Dispatchers.Main).apply { launch { viewModel.events.collect { events += it } } }
        viewModel.loadStatus(7)
        awaitMain { viewModel.uiState.value is BusinessDeleteUiState.Frozen }
        assertEquals("12 dagen resterend", (viewModel.uiState.value as BusinessDeleteUiState.Frozen).status.remainingDaysLabel)

        viewModel.showCancelDialog()
        viewModel.cancelDeletion()
        awaitMain { events.size == 2 }

        assertEquals(
            listOf(
                BusinessDeleteEvent.ShowMessage("Je hebt al een actieve gratis onderneming. Upgrade deze onderneming om haar opnieuw actief te maken."),
                BusinessDeleteEvent.OpenUpgradeFlow,
            ),
            events,
        )
        assertFalse((viewModel.uiState.value as BusinessDeleteUiState.Frozen).isCancelling)
        collector.cancel()
    }
}
