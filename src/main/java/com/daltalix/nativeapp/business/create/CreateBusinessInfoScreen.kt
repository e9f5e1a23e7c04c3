/*
 * Shows the business-info step as one scrolling list with a header, the form fields and a
 * full-width next button. Field values come from CreateBusinessFormState, and each edit goes out
 * through its own callback.
 */
package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.business.create.components.BusinessInfoForm

@Composable
fun CreateBusinessInfoScreen(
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
    onNext: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole step scrolls as one list, with 20dp padding around it and 14dp between items.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item(content = ComposableSingletonsCreateBusinessInfoScreen.headerItem)
        // The ten callbacks are passed by position, so their order must match BusinessInfoForm's
        // parameters. Swapping two would send typed input to the wrong field.
        item { BusinessInfoForm(form, onNameChange, onTypeChange, onDescriptionChange, onPhoneChange, onWhatsappChange, onEmailChange, onDistrictChange, onAddressChange, onOpeningHoursChange, onWebsiteOrSocialChange) }
        // onNext runs on every tap, since the button is never disabled here.
        item { Button(onClick = onNext, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsCreateBusinessInfoScreen.nextButtonLabel) }
    }
}
