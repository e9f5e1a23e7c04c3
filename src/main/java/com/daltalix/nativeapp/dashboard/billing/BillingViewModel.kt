/*
 * Drives the billing screen for one business: it loads status through BillingRepository, lets the
 * user pick a handling method or report a payment with an optional proof file, and publishes
 * everything as BillingUiState. Each edit to the payment form is saved as a draft keyed by
 * business and invoice, and a saved draft is restored on the next load. Submissions set a busy
 * flag, call the repository and then reload, keeping the current form and adding a success
 * message. loadBillingStatus must run first, because reload and refresh depend on the business it
 * records.
 */
package com.daltalix.nativeapp.dashboard.billing

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.FormDraftKeys
import com.daltalix.nativeapp.data.FormDraftStore
import com.daltalix.nativeapp.data.FormSubmissionKeyStore
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 5 × 1024 × 1024 = 5,242,880 bytes; selectProofFile checks the size the provider reports against
 * it.
 */
private const val MAX_PROOF_BYTES = 5 * 1024 * 1024L

class BillingViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = BillingRepository()
    private val draftStore = FormDraftStore(application)
    private val submissionKeys = FormSubmissionKeyStore(application)

    /**
     * Both are set by loadBillingStatus; businessId marks the newest requested business and
     * fallbackBusiness is reused by refresh and reload.
     */
    private var businessId = 0L
    private var fallbackBusiness: BillingBusiness? = null

    private val _uiState = MutableStateFlow<BillingUiState>(BillingUiState.Loading)
    val uiState: StateFlow<BillingUiState> = _uiState.asStateFlow()

    fun loadBillingStatus(business: BillingBusiness) {
        // An id of zero or below is ignored and leaves the current state as it is.
        if (business.id <= 0) return

        businessId = business.id
        fallbackBusiness = business
        _uiState.value = BillingUiState.Loading

        viewModelScope.launch {
            // A load for a business no longer shown (another one was passed in meanwhile) is dropped.
            repository.loadStatus(business.id, business).takeIf { business.id == businessId }
                ?.onSuccess { state ->
                    val prefillDate = state.paymentForm.copy(paymentDate = LocalDate.now().toString())
                    // A saved draft wins over today's date as the starting form; its field errors
                    // are cleared so old validation messages do not come back.
                    val restored = draftStore.load(
                        FormDraftKeys.billingPayment(business.id, state.invoice?.id),
                        PaymentReportFormState::class.java,
                    )?.copy(fieldErrors = emptyMap())
                    _uiState.value = state.copy(paymentForm = restored ?: prefillDate, paymentDraftRestored = restored != null)
                }
                ?.onFailure { error ->
                    _uiState.value = BillingUiState.Error(
                        message = error.message ?: "Billing kon niet worden geladen."
                    )
                }
        }
    }

    fun selectHandlingMethod(method: BillingHandlingMethod) {
        updateContent { content ->
            content.copy(selectedHandlingMethod = method, errorMessage = null)
        }
    }

    /**
     * Each guard reports its own message in this order: no Content state exits silently, then a
     * missing invoice, then a missing method.
     */
    fun submitHandlingRequest() {
        val state = _uiState.value as? BillingUiState.Content ?: return
        val invoice = state.invoice ?: run {
            updateContent { it.copy(errorMessage = "Er is geen openstaande factuur.") }
            return
        }
        val method = state.selectedHandlingMethod ?: run {
            updateContent { it.copy(errorMessage = "Kies kasbetaling of bankovermaking.") }
            return
        }

        updateContent { it.copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch {
            repository.createHandlingRequest(state.business.id, invoice.id, method)
                .onSuccess {
                    // On success isSubmitting is not reset here; the state returned by reload
                    // replaces it.
                    reload("Aanvraag ontvangen.")
                }
                .onFailure { error ->
                    updateContent { it.copy(isSubmitting = false, errorMessage = error.message) }
                }
        }
    }

    fun updatePaymentDate(value: String) {
        // Typing clears only this field's error, and updateForm also saves the draft and clears
        // the general error message.
        updateForm { it.copy(paymentDate = value, fieldErrors = it.fieldErrors - "payment_date") }
    }

    fun updatePaymentMethod(value: BillingPaymentMethod) {
        updateForm { it.copy(paymentMethod = value) }
    }

    fun updatePaymentReference(value: String) {
        updateForm { it.copy(paymentReference = value, fieldErrors = it.fieldErrors - "payment_reference") }
    }

    fun updateCustomerNote(value: String) {
        updateForm { it.copy(customerNote = value) }
    }

    fun selectProofFile(uri: Uri) {
        val context = getApplication<Application>()
        val resolver = context.contentResolver
        // Keep read access to the selected document; failures are ignored.
        runCatching { resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        val metadata = runCatching {
            resolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                null,
                null,
                null,
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                val nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE)
                // A missing or blank display name becomes "betaalbewijs"; that name has no dot, so
                // its extension is empty and the type check below rejects it.
                val name = nameColumn.takeIf { it >= 0 }?.let(cursor::getString).orEmpty().ifBlank { "betaalbewijs" }
                // A size the provider cannot report becomes -1, which passes the size check here;
                // readProofBytes enforces the limit while reading.
                val size = sizeColumn.takeIf { it >= 0 && !cursor.isNull(it) }?.let(cursor::getLong) ?: -1L
                name to size
            }
        }.getOrNull()
        val (fileName, size) = metadata ?: ("betaalbewijs" to -1L)
        // For "Bon.JPG" the extension is "jpg" and extensionMime becomes image/jpeg.
        val extension = fileName.substringAfterLast('.', "").lowercase()
        val extensionMime = when (extension) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "webp" -> "image/webp"
            "pdf" -> "application/pdf"
            else -> ""
        }
        val detectedMime = runCatching { resolver.getType(uri).orEmpty() }.getOrDefault("")
            .takeIf { it in setOf("image/jpeg", "image/png", "image/webp", "application/pdf") }
        // An allowed type reported by the resolver wins, and otherwise the extension decides; for
        // "scan.pdf" reported as text/plain the result is application/pdf.
        val mimeType = detectedMime ?: extensionMime
        // The extension must be allowed whatever type the resolver reports, so "photo.heic" is
        // refused even if the provider calls it image/jpeg.
        if (extension !in setOf("jpg", "jpeg", "png", "webp", "pdf") || mimeType.isBlank()) {
            updateContent { it.copy(errorMessage = "Bestandstype niet toegestaan.") }
            return
        }
        if (size > MAX_PROOF_BYTES) {
            updateContent { it.copy(errorMessage = "Bestand is groter dan 5 MB.") }
            return
        }
        updateForm {
            it.copy(
                proofFileUri = uri.toString(),
                proofFileName = fileName,
                proofFileSize = size.takeIf { value -> value >= 0 },
                proofMimeType = mimeType,
                fieldErrors = it.fieldErrors - "proof_file",
            )
        }
    }

    /**
     * Without Content, an invoice or an existing handling request nothing happens and no message
     * is shown.
     */
    fun submitPaymentReport() {
        val state = _uiState.value as? BillingUiState.Content ?: return
        val invoice = state.invoice ?: return
        val handlingRequest = state.handlingRequest ?: return

        val errors = buildMap {
            val parsedPaymentDate = runCatching { LocalDate.parse(state.paymentForm.paymentDate) }.getOrNull()
            // The date must parse as ISO yyyy-MM-dd and must not be after today; this is the only
            // field checked before sending.
            if (parsedPaymentDate == null || parsedPaymentDate > LocalDate.now()) put("payment_date", "Kies een geldige betaaldatum.")
        }
        if (errors.isNotEmpty()) {
            // The new error map replaces all field errors, and the saved draft still stores none.
            updateForm { it.copy(fieldErrors = errors) }
            return
        }

        updateContent { it.copy(isPaymentSubmitted = true, errorMessage = null) }
        viewModelScope.launch {
            val draftKey = FormDraftKeys.billingPayment(state.business.id, invoice.id)
            // The key is cleared only after a successful submit or on cancelPaymentDraft, so a
            // failed attempt leaves it stored for the next try.
            val submissionKey = submissionKeys.getOrCreate(draftKey, state.paymentForm.toString())
            // A proof that cannot be read or is too large stops the submit before the repository
            // is called; with no proof chosen the bytes are null.
            val proofBytes = runCatching { readProofBytes(state.paymentForm) }
                .getOrElse { error ->
                    updateContent { it.copy(isPaymentSubmitted = false, errorMessage = error.message ?: "Uploaden is mislukt. Probeer opnieuw.") }
                    return@launch
                }
            repository.submitPaymentReport(state.business.id, invoice.id, handlingRequest.requestUid, state.paymentForm, proofBytes, submissionKey)
                .onSuccess {
                    submissionKeys.clear(draftKey)
                    draftStore.clear(draftKey)
                    // The form is reset before reload, because reload copies the current form into
                    // the new state.
                    updateContent { content ->
                        content.copy(
                            paymentForm = PaymentReportFormState(paymentDate = LocalDate.now().toString()),
                            paymentDraftRestored = false,
                        )
                    }
                    reload("Betaling doorgegeven. Wij controleren uw betaling.")
                }
                .onFailure { error ->
                    updateContent { it.copy(isPaymentSubmitted = false, errorMessage = error.message) }
                }
        }
    }

    /**
     * Does nothing until loadBillingStatus has run once; it shows Loading and restores the draft
     * again.
     */
    fun refresh() {
        fallbackBusiness?.let(::loadBillingStatus)
    }

    fun clearMessage() {
        updateContent { it.copy(successMessage = null, errorMessage = null) }
    }

    /**
     * Uses the same key as updateForm, so both the draft and its submission key for this business
     * and invoice are removed.
     */
    fun cancelPaymentDraft() {
        val state = _uiState.value as? BillingUiState.Content ?: return
        val draftKey = FormDraftKeys.billingPayment(state.business.id, state.invoice?.id)
        submissionKeys.clear(draftKey)
        draftStore.clear(draftKey)
        updateContent {
            it.copy(
                paymentForm = PaymentReportFormState(paymentDate = LocalDate.now().toString()),
                paymentDraftRestored = false,
                errorMessage = null,
            )
        }
    }

    fun openPlanManagement() {
    }

    fun openVerification() {
    }

    /**
     * Unlike loadBillingStatus it shows no Loading state and restores no draft; the form and
     * restored flag are read from the state at the moment the reply arrives, and a failure
     * replaces the whole screen with Error.
     */
    private suspend fun reload(successMessage: String) {
        val business = fallbackBusiness ?: return
        repository.loadStatus(businessId, business)
            .onSuccess { state ->
                val currentForm = (_uiState.value as? BillingUiState.Content)?.paymentForm ?: PaymentReportFormState()
                val restored = (_uiState.value as? BillingUiState.Content)?.paymentDraftRestored == true
                _uiState.value = state.copy(paymentForm = currentForm, successMessage = successMessage, paymentDraftRestored = restored)
            }
            .onFailure { error ->
                _uiState.value = BillingUiState.Error(error.message ?: "Billing kon niet worden geladen.")
            }
    }

    /**
     * Every form change is saved to the draft store without its field errors, so a restored draft
     * starts without error messages.
     */
    private fun updateForm(transform: (PaymentReportFormState) -> PaymentReportFormState) {
        updateContent { content ->
            val newForm = transform(content.paymentForm)
            draftStore.save(FormDraftKeys.billingPayment(content.business.id, content.invoice?.id), newForm.copy(fieldErrors = emptyMap()))
            content.copy(paymentForm = newForm, errorMessage = null)
        }
    }

    /**
     * Actions that arrive while the state is Loading or Error leave it unchanged.
     */
    private fun updateContent(transform: (BillingUiState.Content) -> BillingUiState.Content) {
        _uiState.update { current ->
            if (current is BillingUiState.Content) transform(current) else current
        }
    }

    /**
     * Returns null when no proof was chosen; reading runs on the IO dispatcher.
     */
    private suspend fun readProofBytes(form: PaymentReportFormState): ByteArray? {
        val uri = form.proofFileUri ?: return null
        return withContext(Dispatchers.IO) {
            val input = getApplication<Application>().contentResolver.openInputStream(Uri.parse(uri))
                ?: throw IllegalStateException("Het gekozen betaalbewijs kon niet worden gelezen.")
            input.use { source ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var total = 0L
                while (true) {
                    val read = source.read(buffer)
                    if (read < 0) break
                    total += read
                    // The byte count is checked on each chunk, so a file whose size was unknown
                    // still fails once it passes 5,242,880 bytes, before the rest is read.
                    if (total > maxProofBytes) throw IllegalStateException("Bestand is groter dan 5 MB.")
                    output.write(buffer, 0, read)
                }
                output.toByteArray()
            }
        }
    }

    companion object {
        private const val maxProofBytes = 5 * 1024 * 1024
    }
}
