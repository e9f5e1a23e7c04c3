/*
 * Drives BillingViewModel's payment report form for a business whose open invoice has a cash
 * handling request awaiting payment. business() resets TestBackend, signs the owner in through
 * ApiClient's token and seeds that invoice. loaded() builds a model, loads its billing status and
 * waits for Content. The test checks the rules for the date and the proof file, then builds a
 * second model for the same business to see that the form draft comes back.
 */
package com.daltalix.nativeapp.dashboard.billing

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.testing.FakeAndroidKeyStore
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.testing.TestFileProvider
import com.daltalix.nativeapp.testing.awaitMain
import com.daltalix.stubs.Business
import com.daltalix.stubs.HandlingRequest
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** An owner signed in with an Ondernemer business whose open invoice awaits the payment. */
    private fun business(): Business {
        val store = TestBackend.reset()
        val owner = store.addUser("bas@example.sr", "geheim123")
        // Later API calls carry this owner's token.
        ApiClient.setAuthToken(store.tokenFor(owner))
        return store.addBusiness(owner, "Bakkerij Zon", planTier = "klein").apply {
            // The !! fails the setup if the klein business has no open invoice.
            openInvoice!!.handling = HandlingRequest(store.newId(), "hr-1", "cash", store.now()).apply { status = "awaiting_payment" }
        }
    }

    private fun loaded(business: Business): BillingViewModel = BillingViewModel(app).apply {
        // The BillingBusiness is filled from the stored business's own fields, so the model and
        // the backend describe the same business.
        loadBillingStatus(BillingBusiness(business.id, business.name, business.planTier, business.subscriptionStatus, business.billingCycle, null))
        awaitMain { uiState.value is BillingUiState.Content }
    }

    /**
     * Throws ClassCastException whenever the state is not Content.
     */
    private val BillingViewModel.content get() = uiState.value as BillingUiState.Content

    @Test
    fun aPaymentReportNeedsAPastDateAndAnAllowedProofAndItsDraftIsRestored() {
        FakeAndroidKeyStore.install()
        // The authority test.files serves the content URIs below. Their size parameter is what
        // makes the first proof file exceed 5 MB.
        Robolectric.setupContentProvider(TestFileProvider::class.java, "test.files")
        val business = business()
        val viewModel = loaded(business)

        // An empty date and tomorrow's date both produce the same payment_date error.
        viewModel.updatePaymentDate("")
        viewModel.submitPaymentReport()
        assertEquals("Kies een geldige betaaldatum.", viewModel.content.paymentForm.fieldErrors["payment_date"])
        viewModel.updatePaymentDate(LocalDate.now().plusDays(1).toString())
        viewModel.submitPaymentReport()
        assertEquals("Kies een geldige betaaldatum.", viewModel.content.paymentForm.fieldErrors["payment_date"])

        // 5 * 1024 * 1024 + 1 = 5,242,881 bytes, which is one byte over 5 MB.
        viewModel.selectProofFile(Uri.parse("content://test.files/bewijs.pdf?size=${5 * 1024 * 1024 + 1}"))
        assertEquals("Bestand is groter dan 5 MB.", viewModel.content.errorMessage)
        // A .txt file is refused by type. File errors go to errorMessage, not to fieldErrors.
        viewModel.selectProofFile(Uri.parse("content://test.files/notities.txt?size=10"))
        assertEquals("Bestandstype niet toegestaan.", viewModel.content.errorMessage)
        // Neither refused file was kept in the form.
        assertEquals(null, viewModel.content.paymentForm.proofFileUri)

        viewModel.selectProofFile(Uri.parse("content://test.files/bewijs.pdf?size=3"))
        viewModel.updatePaymentDate(LocalDate.now().toString())
        viewModel.updatePaymentReference("REF-9")

        // business() is not called again, so the store is not reset and the second model sees the
        // same business and invoice.
        val reopened = loaded(business)
        assertTrue(reopened.content.paymentDraftRestored)
        // Both the reference and the proof file's name are restored from the draft.
        assertEquals("REF-9" to "bewijs.pdf", reopened.content.paymentForm.let { it.paymentReference to it.proofFileName })
    }
}
