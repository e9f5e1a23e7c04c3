/*
 * Draws the business details form as ten full-width outlined text fields, filled from a
 * CreateBusinessFormState. The form holds no state of its own: every edit goes to that field's
 * callback, and the caller must pass back an updated state for the text to change. Errors are
 * looked up by key in the state's fieldErrors map and shown under the matching field.
 */
package com.daltalix.nativeapp.business.create.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daltalix.nativeapp.business.create.CreateBusinessFormState

/**
 * The modifier is applied only to the outer column; each field fills the width by itself.
 */
@Composable
fun BusinessInfoForm(
    form: CreateBusinessFormState,
    onNameChange: (String) -> Unit,
    onTypeChange: (String) -> Unit,
    onDescriptionChange: (String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onWhatsappChange: (String) -> Unit,
    onEmailChange: (String) -> Unit,
    onDistrictChange: (String) -> Unit,
    onAddressChange: (String) -> Unit,
    onOpeningHoursChange: (String) -> Unit,
    onWebsiteOrSocialChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A key missing from fieldErrors gives null, so that field is drawn without any error
        // state.
        BusinessTextField("Bedrijfsnaam", form.name, onNameChange, form.fieldErrors["name"])
        BusinessTextField("Type", form.type, onTypeChange, form.fieldErrors["type"])
        // The description field starts three lines tall, while every other field starts at one
        // line.
        BusinessTextField("Beschrijving", form.description, onDescriptionChange, form.fieldErrors["description"], minLines = 3)
        BusinessTextField("Telefoon", form.phone, onPhoneChange, form.fieldErrors["phone"])
        BusinessTextField("WhatsApp", form.whatsapp, onWhatsappChange, form.fieldErrors["whatsapp"])
        BusinessTextField("E-mail", form.email, onEmailChange, form.fieldErrors["email"])
        BusinessTextField("District", form.district, onDistrictChange, form.fieldErrors["district"])
        BusinessTextField("Adres", form.address, onAddressChange, form.fieldErrors["address"])
        // This key is "opening_hours", not the property name, so the error map has to use that
        // spelling for the message to appear here.
        BusinessTextField("Openingstijden", form.openingHours, onOpeningHoursChange, form.fieldErrors["opening_hours"])
        // This field reads its error from the "website" key.
        BusinessTextField("Website/social", form.websiteOrSocial, onWebsiteOrSocialChange, form.fieldErrors["website"])
    }
}

@Composable
private fun BusinessTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    error: String?,
    minLines: Int = 1,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        // The error message is shown below the field only when there is one
        supportingText = error?.let { { Text(it) } },
        isError = error != null,
        minLines = minLines,
    )
}
