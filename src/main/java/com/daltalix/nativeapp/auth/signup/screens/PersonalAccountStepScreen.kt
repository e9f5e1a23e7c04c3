/*
 * Renders the first sign-up step, the five personal fields of the PersonalAccountDraft. Each edit
 * goes back through its own callback, and the screen holds no state. The errors use plain keys
 * such as "email", unlike the "business."-prefixed keys of the business step.
 */
package com.daltalix.nativeapp.auth.signup.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import com.daltalix.nativeapp.auth.signup.PersonalAccountDraft

/**
 * The personal step; a business sign-up has four steps, a customer's two (personal, review).
 * Errors come under the keys of SignupViewModel's personal check.
 */
@Composable
fun PersonalAccountStepScreen(
    personalAccount: PersonalAccountDraft,
    isBusinessSignup: Boolean,
    fieldErrors: Map<String, String>,
    onNameChange: (String) -> Unit,
    onEmailChange: (String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onPasswordConfirmationChange: (String) -> Unit,
    onBackClick: () -> Unit,
    onContinueClick: () -> Unit,
) {
    // Only the total in the step label depends on isBusinessSignup. The title and fields are the
    // same for both kinds of sign-up.
    SignupStepLayout(
        stepLabel = if (isBusinessSignup) "Stap 1 van 4" else "Stap 1 van 2",
        title = "Persoonlijke gegevens",
        onBackClick = onBackClick,
        onContinueClick = onContinueClick,
    ) {
        // Each field looks up its error by its own key. An absent key renders the field without an
        // error.
        SignupTextField("Volledige naam", personalAccount.fullName, onNameChange, fieldErrors["full_name"])
        SignupTextField("E-mailadres", personalAccount.email, onEmailChange, fieldErrors["email"], KeyboardType.Email)
        SignupTextField("Telefoonnummer", personalAccount.phone, onPhoneChange, fieldErrors["phone"], KeyboardType.Phone)
        // KeyboardType.Password both picks the keyboard and makes SignupTextField mask the text
        // with PasswordVisualTransformation.
        SignupTextField("Wachtwoord", personalAccount.password, onPasswordChange, fieldErrors["password"], KeyboardType.Password)
        // The confirmation is masked the same way. Any mismatch is reported only through the
        // "password_confirmation" error.
        SignupTextField(
            "Wachtwoord bevestigen",
            personalAccount.passwordConfirmation,
            onPasswordConfirmationChange,
            fieldErrors["password_confirmation"],
            KeyboardType.Password,
        )
    }
}
