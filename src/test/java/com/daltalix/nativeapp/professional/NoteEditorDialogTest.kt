/*
 * Renders NoteEditorDialog on its own and checks that the save button stays disabled until the
 * note holds non-blank text, and that the saved draft keeps the text exactly as typed. The host
 * rule registers the activity and must run before the compose rule starts it, which is what the
 * rule orders ensure.
 */
package com.daltalix.nativeapp.professional

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.daltalix.nativeapp.professional.notes.NoteDraft
import com.daltalix.nativeapp.professional.notes.NoteEditorDialog
import com.daltalix.nativeapp.testing.componentActivityHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The note editor on its own, in a plain ComponentActivity that the first rule registers. */
@RunWith(RobolectricTestRunner::class)
class NoteEditorDialogTest {
    /**
     * Order 0 runs first, so the activity is registered before createComposeRule, at order 1,
     * launches it.
     */
    @get:Rule(order = 0)
    val hostActivity = componentActivityHost()

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    @Test
    fun aNoteWithoutTextIsRefused() {
        var saved: NoteDraft? = null
        // The fourth argument receives the draft on save and records it in saved for the final
        // check.
        composeRule.setContent { NoteEditorDialog(NoteDraft(), emptyList(), {}, { saved = it }) }
        composeRule.onNodeWithText("Opslaan").assertIsNotEnabled()
        composeRule.onNodeWithText("Notitie").performTextInput("   ")
        composeRule.onNodeWithText("Opslaan").assertIsNotEnabled()
        composeRule.onNodeWithText("Notitie").performTextInput("Bel terug")
        composeRule.onNodeWithText("Opslaan").assertIsEnabled().performClick()
        // Nothing is trimmed: the second input follows the three spaces typed first, and both
        // reach the saved draft.
        assertEquals("   Bel terug", saved?.noteText)
    }
}
