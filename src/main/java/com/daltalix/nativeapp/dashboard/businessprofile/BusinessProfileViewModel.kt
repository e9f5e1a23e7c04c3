/*
 * Holds the business profile screen state in a StateFlow and moves it between Loading, Success and
 * Error. loadProfile fetches the form through the repository and keeps it as originalForm, the
 * baseline that hasEditableChanges compares edits against. A successful save or photo upload
 * replaces that baseline with the form from the answer. Field setters, dialog and message calls
 * only act while the state is Success, because they all go through updateSuccess. Photos are read
 * from a content Uri, checked to be a non-empty image within the byte limit, and sent as a
 * multipart "foto" part.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

import android.app.Application
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Patterns
import android.webkit.MimeTypeMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Byte limit checked in buildPhotoPart: 10 * 1024 * 1024 = 10,485,760 bytes.
 */
private const val BUSINESS_PHOTO_MAX_BYTES = 10 * 1024 * 1024

class BusinessProfileViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val repository = BusinessProfileRepository()
    private val _uiState = MutableStateFlow<BusinessProfileUiState>(BusinessProfileUiState.Loading)
    val uiState: StateFlow<BusinessProfileUiState> = _uiState.asStateFlow()
    /**
     * Id of the last requested load. It stays 0 until then, because loadProfile rejects ids of 0
     * or below.
     */
    private var loadedBusinessId: Long = 0L
    /**
     * Form last known to match the server. While it is null, cancelEditMode does nothing and
     * hasEditableChanges reports no change.
     */
    private var originalForm: BusinessProfileFormState? = null

    fun loadProfile(businessId: Long) {
        if (businessId <= 0L) {
            _uiState.value = BusinessProfileUiState.Error("Geen onderneming geselecteerd.")
            return
        }
        // A reload is skipped only when the same id already ended in Success. After an Error, or
        // while still Loading, the same id is fetched again.
        if (loadedBusinessId == businessId && _uiState.value is BusinessProfileUiState.Success) return
        loadedBusinessId = businessId
        _uiState.value = BusinessProfileUiState.Loading
        viewModelScope.launch {
            repository.getProfile(businessId)
                .onSuccess { form ->
                    originalForm = form
                    _uiState.value = BusinessProfileUiState.Success(form = form, isEditing = false, hasUnsavedChanges = false)
                }
                .onFailure { throwable ->
                    _uiState.value = BusinessProfileUiState.Error(
                        throwable.message ?: "Bedrijfsprofiel laden mislukt",
                    )
                }
        }
    }

    fun enterEditMode() = updateSuccess { it.copy(isEditing = true, errorMessage = null, successMessage = null) }

    fun cancelEditMode() {
        // Restores the baseline form, which drops the edits along with edit mode, messages and the
        // dialog.
        val original = originalForm ?: return
        updateSuccess { it.copy(form = original, isEditing = false, hasUnsavedChanges = false, errorMessage = null, successMessage = null, showUnsavedChangesDialog = false) }
    }

    /**
     * A setter clears its own field's error only for naam, type, email and website, the keys that
     * validate can produce.
     */
    fun updateNaam(value: String) = updateForm { it.copy(naam = value, fieldErrors = it.fieldErrors - "naam") }
    fun updateType(value: String) = updateForm { it.copy(type = value, fieldErrors = it.fieldErrors - "type") }
    fun updateBeschrijving(value: String) = updateForm { it.copy(beschrijving = value) }
    fun updateAdres(value: String) = updateForm { it.copy(adres = value) }
    fun updateTelefoonnummer(value: String) = updateForm { it.copy(telefoonnummer = value) }
    fun updateEmail(value: String) = updateForm { it.copy(email = value, fieldErrors = it.fieldErrors - "email") }
    fun updateWebsite(value: String) = updateForm { it.copy(website = value, fieldErrors = it.fieldErrors - "website") }
    fun updateOpeningstijden(value: String) = updateForm { it.copy(openingstijden = value) }

    fun save() {
        // Validation runs before the isSaving check, so a tap during a save can still put new
        // field errors on screen.
        val current = _uiState.value as? BusinessProfileUiState.Success ?: return
        val errors = validate(current.form)
        if (errors.isNotEmpty()) {
            _uiState.value = current.copy(
                form = current.form.copy(fieldErrors = errors),
                errorMessage = "Controleer de ingevulde bedrijfsgegevens.",
            )
            return
        }
        if (current.isSaving) return
        _uiState.value = current.copy(isSaving = true, errorMessage = null, successMessage = null)

        viewModelScope.launch {
            // Field errors are stripped before the form goes to the repository.
            val formToSave = current.form.copy(fieldErrors = emptyMap())
            repository.updateProfile(formToSave)
                .onSuccess { saved ->
                    originalForm = saved
                    // A fresh Success replaces the whole state, so edit mode ends and the saved
                    // form becomes both the shown form and the baseline.
                    _uiState.value = BusinessProfileUiState.Success(
                        form = saved,
                        isEditing = false,
                        hasUnsavedChanges = false,
                        successMessage = "Profiel opgeslagen.",
                    )
                }
                .onFailure { throwable ->
                    _uiState.value = current.copy(
                        form = current.form.copy(
                            fieldErrors = if (throwable is BusinessProfileFieldException) throwable.fieldErrors else emptyMap(),
                        ),
                        isSaving = false,
                        errorMessage = throwable.message ?: "Opslaan is mislukt.",
                    )
                }
        }
    }

    fun uploadPhoto(uri: Uri) {
        val current = _uiState.value as? BusinessProfileUiState.Success ?: return
        // An upload needs canUploadBusinessPhoto on the form and no upload already running;
        // otherwise the call returns without a message.
        if (!current.form.canUploadBusinessPhoto || current.isUploadingPhoto) return
        // The Uri is read and checked right here, before any coroutine starts. A failure only sets
        // errorMessage and no upload begins.
        val part = buildPhotoPart(uri).getOrElse {
            _uiState.value = current.copy(
                errorMessage = it.message ?: "Bedrijfsfoto kon niet worden gelezen.",
            )
            return
        }
        _uiState.value = current.copy(
            isUploadingPhoto = true,
            errorMessage = null,
            successMessage = null,
        )
        viewModelScope.launch {
            // The business id comes from the snapshot taken at call time.
            repository.uploadPhoto(current.form.businessId, part)
                .onSuccess { saved ->
                    originalForm = saved
                    // Edits and dialogs of the meantime stay: only the photo comes from the answer.
                    updateSuccess {
                        // hasUnsavedChanges is recomputed because originalForm was just replaced.
                        // For example, a name typed during the upload still counts as a change if
                        // the returned form kept the old name.
                        it.copy(
                            form = it.form.copy(fotoUrl = saved.fotoUrl),
                            hasUnsavedChanges = hasEditableChanges(it.form),
                            isUploadingPhoto = false,
                            successMessage = "Bedrijfsfoto opgeslagen.",
                        )
                    }
                }
                .onFailure { throwable ->
                    updateSuccess { it.copy(isUploadingPhoto = false, errorMessage = throwable.message ?: "Bedrijfsfoto uploaden is mislukt.") }
                }
        }
    }

    fun openPreview() = Unit

    /**
     * Returns true when leaving may go ahead at once, meaning the state is not Success or nothing
     * is unsaved. Otherwise it shows the dialog and returns false.
     */
    fun requestLeave(): Boolean {
        val current = _uiState.value as? BusinessProfileUiState.Success ?: return true
        if (!current.hasUnsavedChanges) return true
        _uiState.value = current.copy(showUnsavedChangesDialog = true)
        return false
    }

    fun dismissUnsavedChangesDialog() {
        updateSuccess { it.copy(showUnsavedChangesDialog = false) }
    }

    /**
     * Clears the unsaved flag so the next requestLeave returns true. The edited form itself stays
     * in state.
     */
    fun confirmLeaveWithoutSaving() {
        updateSuccess { it.copy(hasUnsavedChanges = false, showUnsavedChangesDialog = false) }
    }

    fun clearMessage() {
        updateSuccess { it.copy(errorMessage = null, successMessage = null) }
    }

    /**
     * False for any state other than Success.
     */
    fun hasUnsavedChanges(): Boolean = (_uiState.value as? BusinessProfileUiState.Success)?.hasUnsavedChanges == true

    /**
     * Every field edit passes through here, so hasUnsavedChanges and the cleared messages stay in
     * step with the form.
     */
    private fun updateForm(transform: (BusinessProfileFormState) -> BusinessProfileFormState) {
        updateSuccess { state ->
            val next = transform(state.form)
            state.copy(
                form = next,
                hasUnsavedChanges = hasEditableChanges(next),
                errorMessage = null,
                successMessage = null,
            )
        }
    }

    /**
     * Applies the transform atomically through update and leaves Loading or Error untouched, so
     * such calls do nothing in those states.
     */
    private fun updateSuccess(transform: (BusinessProfileUiState.Success) -> BusinessProfileUiState.Success) {
        _uiState.update { state ->
            if (state is BusinessProfileUiState.Success) transform(state) else state
        }
    }

    /**
     * Compares only the eight editable text fields. fotoUrl and fieldErrors are left out, so a new
     * photo or an error alone does not count as unsaved.
     */
    private fun hasEditableChanges(form: BusinessProfileFormState): Boolean {
        val original = originalForm ?: return false
        return form.naam != original.naam ||
            form.type != original.type ||
            form.adres != original.adres ||
            form.telefoonnummer != original.telefoonnummer ||
            form.email != original.email ||
            form.website != original.website ||
            form.openingstijden != original.openingstijden ||
            form.beschrijving != original.beschrijving
    }

    /**
     * Returns an empty map when the form passes. Keys follow check order: a blank naam plus email
     * "abc" gives naam, then email.
     */
    private fun validate(form: BusinessProfileFormState): Map<String, String> {
        val errors = linkedMapOf<String, String>()
        if (form.naam.isBlank()) errors["naam"] = "Vul een bedrijfsnaam in."
        if (form.type.isBlank()) errors["type"] = "Vul een type in."
        // Email and website are optional, so blank values pass, and values are trimmed before
        // matching.
        if (form.email.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(form.email.trim()).matches()) errors["email"] = "Gebruik een geldig e-mailadres."
        if (form.website.isNotBlank()) {
            val website = form.website.trim()
            val uri = Uri.parse(website)
            if (uri.scheme !in listOf("http", "https") || uri.host.isNullOrBlank() || !Patterns.WEB_URL.matcher(website).matches()) {
                errors["website"] = "Gebruik een geldige website."
            }
        }
        return errors
    }

    /**
     * Every check throws inside runCatching, so the caller gets a failed Result whose message is
     * the text shown to the user.
     */
    private fun buildPhotoPart(uri: Uri) = runCatching {
        val resolver = getApplication<Application>().contentResolver
        // The name comes from the first cursor row. A missing cursor, column or row, or a blank
        // name, falls back to "bedrijfsfoto.jpg".
        val fileName = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
            ?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst() && nameIndex >= 0) cursor.getString(nameIndex) else null
            }
            .orEmpty()
            .ifBlank { "bedrijfsfoto.jpg" }
        // The resolver's type wins. Otherwise the extension is used, and an unknown one yields
        // application/octet-stream, which the image check rejects.
        val mimeType = resolver.getType(uri) ?: guessMimeTypeFromName(fileName)
        check(mimeType.startsWith("image/")) { "Bedrijfsfoto moet een geldig afbeeldingsbestand zijn." }
        // The whole file is read into memory before its size is checked.
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: error("Bedrijfsfoto kon niet worden gelezen.")
        // At most 10 MB
        check(bytes.isNotEmpty() && bytes.size <= BUSINESS_PHOTO_MAX_BYTES) { "Bedrijfsfoto is te groot of leeg. Maximaal 10 MB." }
        // toMediaTypeOrNull gives null for a malformed type, leaving the body without a content
        // type.
        val body = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
        MultipartBody.Part.createFormData("foto", safePhotoName(fileName), body)
    }

    /**
     * Keeps only the text after the last forward or back slash, turns CR, LF and tab into spaces,
     * trims, and caps the result at 120 characters. For example, "a/b\c" followed by a newline and
     * "d.jpg" becomes "c d.jpg".
     */
    private fun safePhotoName(fileName: String): String {
        val cleaned = fileName.substringAfterLast('/')
            .substringAfterLast('\\')
            .replace(Regex("[\\r\\n\\t]"), " ")
            .trim()
        return cleaned.ifBlank { "bedrijfsfoto.jpg" }.take(120)
    }

    /**
     * The extension is the text after the last dot, lowercased with Locale.US. A name without a
     * dot gives an empty extension.
     */
    private fun guessMimeTypeFromName(fileName: String): String = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.', "").lowercase(Locale.US)) ?: "application/octet-stream"

}
