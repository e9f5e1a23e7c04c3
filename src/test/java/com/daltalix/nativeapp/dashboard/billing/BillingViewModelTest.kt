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
import java.io.ByteArrayInputStream
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** An owner signed in with an Ondernemer business, whose open invoice has [handling] if given. */
    private fun business(handling: String? = null): Business {
        val store = TestBackend.reset()
        val owner = store.addUser("bas@example.sr", "geheim123")
        ApiClient.setAuthToken(store.tokenFor(owner))
        return store.addBusiness(owner, "Bakkerij Zon", planTier = "klein").apply {
            handling?.let { openInvoice!!.handling = HandlingRequest(store.newId(), "hr-1", "cash", store.now()).apply { status = it } }
        }
    }

    private fun loaded(business: Business): BillingViewModel = BillingViewModel(app).apply {
        loadBillingStatus(BillingBusiness(business.id, business.name, business.planTier, business.subscriptionStatus, business.billingCycle, null))
        awaitMain { uiState.value is BillingUiState.Content }
    }

    private val BillingViewModel.content get() = uiState.value as BillingUiState.Content

    @Test
    fun handlingRequestSendsTheChosenMethodAndReloads() {
        val business = business()
        val viewModel = loaded(business)
        assertTrue(BillingStatusMapper.isHandlingRequestAllowed(viewModel.content.invoice, viewModel.content.handlingRequest))

        viewModel.submitHandlingRequest()
        assertEquals("Kies kasbetaling of bankovermaking.", viewModel.content.errorMessage)

        viewModel.selectHandlingMethod(BillingHandlingMethod.CASH)
        viewModel.submitHandlingRequest()
        awaitMain { viewModel.content.successMessage != null }

        assertEquals("Aanvraag ontvangen.", viewModel.content.successMessage)
        assertEquals("cash", business.openInvoice!!.handling!!.method)
        assertEquals("pending_contact", viewModel.content.handlingRequest!!.status)
    }

    @Test
    fun aPaymentReportNeedsAPastDateAndAnAllowedProofIsKeptAsADraftAndReachesTheServer() {
        FakeAndroidKeyStore.install()
        Robolectric.setupContentProvider(TestFileProvider::class.java, "test.files")
        val business = business(handling = "awaiting_payment")
        val viewModel = loaded(business)

        viewModel.updatePaymentDate("")
        viewModel.submitPaymentReport()
        assertEquals("Kies een geldige betaaldatum.", viewModel.content.paymentForm.fieldErrors["payment_date"])
        viewModel.updatePaymentDate(LocalDate.now().plusDays(1).toString())
        viewModel.submitPaymentReport()
        assertEquals("Kies een geldige betaaldatum.", viewModel.content.paymentForm.fieldErrors["payment_date"])

        viewModel.selectProofFile(Uri.parse("content://test.files/bewijs.pdf?size=${5 * 1024 * 1024 + 1}"))
        assertEquals("Bestand is groter dan 5 MB.", viewModel.content.errorMessage)
        viewModel.selectProofFile(Uri.parse("content://test.files/notities.txt?size=10"))
        assertEquals("Bestandstype niet toegestaan.", viewModel.content.errorMessage)
        assertEquals(null, viewModel.content.paymentForm.proofFileUri)

        val proof = Uri.parse("content://test.files/bewijs.pdf?size=3")
        shadowOf(app.contentResolver).registerInputStream(proof, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        viewModel.selectProofFile(proof)
        viewModel.updatePaymentDate(LocalDate.now().toString())
        viewModel.updatePaymentReference("REF-9")

        val reopened = loaded(business)
        assertTrue(reopened.content.paymentDraftRestored)
        assertEquals("REF-9", reopened.content.paymentForm.paymentReference)
        reopened.cancelPaymentDraft()
        assertFalse(reopened.content.paymentDraftRestored)
        assertFalse(loaded(business).content.paymentDraftRestored)

        viewModel.submitPaymentReport()
        awaitMain { viewModel.content.successMessage != null }
        assertEquals("Betaling doorgegeven. Wij controleren uw betaling.", viewModel.content.successMessage)
        val report = business.openInvoice!!.report!!
        assertEquals(listOf("REF-9", "bank_transfer", "true"), listOf(report.reference, report.method, "${report.hasProof}"))
        assertEquals("", viewModel.content.paymentForm.paymentReference)
    }
}
