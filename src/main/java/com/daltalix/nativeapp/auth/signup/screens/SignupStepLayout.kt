/*
 * Holds the building blocks of the sign-up step screens. SignupStepLayout gives the personal,
 * business and plan steps the same frame and back/continue buttons. SignupTextField ties an
 * outlined field to one error string. SignupErrorText gives loose messages the error style. None
 * of them keeps state; the callers decide what back and continue do.
 */
package com.daltalix.nativeapp.auth.signup.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * The frame the personal, business and plan steps share: step count, title, the step's fields in
 * one scrolling column (the dialog caps the height), then "Vorige" and "Verder".
 */
@Composable
internal fun SignupStepLayout(
    stepLabel: String,
    title: String?,
    onBackClick: () -> Unit,
    onContinueClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The buttons sit inside the scrolling column, so on a long step they are reached by scrolling
    // rather than pinned at the bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stepLabel, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
        // A null title draws nothing. The plan step relies on this.
        title?.let { Text(it, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold) }
        // content runs in this column's scope, so the step's fields get the same 12.dp spacing as
        // the label and buttons.
        content()
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Both buttons take weight 1f, so the row splits evenly between them.
            OutlinedButton(
                onClick = onBackClick,
                modifier = Modifier.weight(1f),
                content = ComposableSingletons.previousLabel,
            )
            // "Verder" is never disabled here. Whether a step with errors may continue is decided
            // entirely by onContinueClick.
            Button(onClick = onContinueClick, modifier = Modifier.weight(1f)) { Text("Verder") }
        }
    }
}

/** A text field that shows its field error below it, as the view model's checks report it. */
@Composable
internal fun SignupTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    error: String?,
    keyboardType: KeyboardType = KeyboardType.Text,
    minLines: Int = 1,
) {
    // error drives both the supporting text and isError: null gives no helper line and a normal
    // outline. singleLine holds only when minLines is 1, so minLines = 3 gives a wrapping field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        supportingText = error?.let { { Text(it) } },
        isError = error != null,
        singleLine = minLines == 1,
        minLines = minLines,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (keyboardType == KeyboardType.Password) {
            // Masking is tied to the keyboard type. Passing KeyboardType.Password is the only way
            // to hide the entered text.
            PasswordVisualTransformation()
        } else {
            VisualTransformation.None
        },
    )
}

/**
 * Shared error style for messages that are not attached to one field, such as the business contact
 * error or the plan errors.
 */
@Composable
internal fun SignupErrorText(text: String) {
    Text(text, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
}
