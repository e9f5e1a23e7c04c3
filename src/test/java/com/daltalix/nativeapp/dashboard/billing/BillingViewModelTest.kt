package com.daltalix.nativeapp.dashboard.billing

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.dashboard.JsonBackend
import com.daltalix.nativeapp.dashboard.TestFileProvider
import com.daltalix.nativeapp.dashboard.awaitMain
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

    private fun status(businessId: Long, handlingRequest: String) = """{"success":true,"data":{
        "business":{"id":$businessId,"name":"Bakkerij Zon","plan_tier":"klein","subscription_status":"pending_payment"},
        "invoice":{"id":31,"invoice_number":"INV-31","amount":250,"currency":"SRD","status":"pending"}$handlingRequest}}"""

    private fun loaded(businessId: Long): BillingViewModel = BillingViewModel(app).apply {
        loadBillingStatus(BillingBusiness(businessId, "Bakkerij Zon", "klein", "pending_payment", "month", null))
        awaitMain { uiState.value is BillingUiState.Content }
    }

    private val BillingViewModel.content get() = uiState.value as BillingUiState.Content

    @Test
    fun handlingRequestSendsTheChosenMethodAndReloads() {
        JsonBackend(
            mapOf(
                "/api/billing/status.php" to status(7, ""),
                "/api/billing/handling-request.php" to """{"success":true}""",
            ),
        ).use { backend ->
            val viewModel = loaded(7)
            assertTrue(BillingStatusMapper.isHandlingRequestAllowed(viewModel.content.invoice, viewModel.content.handlingRequest))

            viewModel.submitHandlingRequest()
            assertEquals("Kies kasbetaling of bankovermaking.", viewModel.content.errorMessage)

            viewModel.selectHandlingMethod(BillingHandlingMethod.CASH)
            viewModel.submitHandlingRequest()
            awaitMain { viewModel.content.successMessage != null }

            assertEquals("Aanvraag ontvangen.", viewModel.content.successMessage)
            val body = backend.requestsTo("/api/billing/handling-request.php").single()
            assertTrue(body, body.contains("\"handling_method\":\"cash\"") && body.contains("\"invoice_id\":31"))
        }
    }

    @Test
    fun paymentReportNeedsAPastDateAndAnAllowedProofOfAtMostFiveMegabytes() {
        JsonBackend(
            mapOf("/api/billing/status.php" to status(8, ""","handling_request":{"id":4,"request_uid":"req-4","status":"awaiting_payment"}""")),
        ).use { backend ->
            Robolectric.setupContentProvider(TestFileProvider::class.java, "test.files")
            val viewModel = loaded(8)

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

            viewModel.selectProofFile(Uri.parse("content://test.files/bewijs.pdf?size=${5 * 1024 * 1024}"))
            assertEquals("bewijs.pdf", viewModel.content.paymentForm.proofFileName)
            assertEquals("application/pdf", viewModel.content.paymentForm.proofMimeType)
            assertTrue(backend.requestsTo("/api/billing/payment-report.php").isEmpty())
        }
    }
}
