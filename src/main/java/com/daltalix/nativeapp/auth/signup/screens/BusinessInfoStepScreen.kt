/*
 * Renders the second step of a business sign-up as a form over the BusinessDraft. Every edit goes
 * back through its own callback, and the screen keeps no state. Only name, category, description
 * and e-mail read a field error of their own. The remaining fields show no error, whatever
 * fieldErrors holds.
 */
package com.daltalix.nativeapp.auth.signup.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import com.daltalix.nativeapp.auth.signup.BusinessDraft

/**
 * The business step of a business sign-up. Errors come under the "business." keys of
 * SignupViewModel's business check; the contact error belongs to phone, WhatsApp and e-mail
 * together and shows below them.
 */
@Composable
fun BusinessInfoStepScreen(
    business: BusinessDraft,
    fieldErrors: Map<String, String>,
    onBusinessNameChange: (String) -> Unit,
    onCategoryChange: (String) -> Unit,
    onDescriptionChange: (String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onWhatsappPhoneChange: (String) -> Unit,
    onEmailChange: (String) -> Unit,
    onDistrictCityChange: (String) -> Unit,
    onAddressDetailsChange: (String) -> Unit,
    onOpeningHoursChange: (String) -> Unit,
    onWebsiteChange: (String) -> Unit,
    onBackClick: () -> Unit,
    onContinueClick: () -> Unit,
) {
    // The step label is fixed at "Stap 2 van 4" because only a business sign-up reaches this
    // screen. Unlike the plan step, it always has a title.
    SignupStepLayout(
        stepLabel = "Stap 2 van 4",
        title = "Bedrijfsgegevens",
        onBackClick = onBackClick,
        onContinueClick = onContinueClick,
    ) {
        // A key missing from fieldErrors gives null, which SignupTextField treats as no error:
        // normal outline and no supporting text.
        SignupTextField("Bedrijfsnaam", business.name, onBusinessNameChange, fieldErrors["business.name"])
        SignupTextField("Categorie", business.category, onCategoryChange, fieldErrors["business.category"])
        // minLines = 3 also turns off singleLine in SignupTextField, so the description wraps and
        // accepts line breaks.
        SignupTextField("Beschrijving", business.description, onDescriptionChange, fieldErrors["business.description"], minLines = 3)
        // Phone and WhatsApp pass null because their problems appear only through the shared
        // business.contact message.
        SignupTextField("Telefoon", business.phone, onPhoneChange, null, KeyboardType.Phone)
        SignupTextField("WhatsApp", business.whatsapp, onWhatsappPhoneChange, null, KeyboardType.Phone)
        SignupTextField("Zakelijk e-mailadres", business.email, onEmailChange, fieldErrors["business.email"], KeyboardType.Email)
        // Rendered as loose error text rather than on one field, so none of the three contact
        // fields is outlined red for it.
        fieldErrors["business.contact"]?.let { SignupErrorText(it) }
        // District, address and opening hours never show an error here, even if the map holds a
        // key for them.
        SignupTextField("District of stad", business.district, onDistrictCityChange, null)
        SignupTextField("Adres", business.address, onAddressDetailsChange, null)
        SignupTextField("Openingstijden", business.openingHours, onOpeningHoursChange, null)
        // KeyboardType.Uri only picks the keyboard layout. This screen enforces no URL format.
        SignupTextField("Website", business.website, onWebsiteChange, null, KeyboardType.Uri)
    }
}
