package com.daltalix.nativeapp.professional

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.daltalix.nativeapp.professional.notes.NoteDraft
import com.daltalix.nativeapp.professional.notes.NoteEditorDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The note editor on its own: the app's manifest names no plain ComponentActivity for the compose
 * rule to start, so the first rule registers one.
 */
@RunWith(RobolectricTestRunner::class)
class NoteEditorDialogTest {
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    @Test
    fun aNoteWithoutTextIsRefused() {
        var saved: NoteDraft? = null
        composeRule.setContent { NoteEditorDialog(NoteDraft(), emptyList(), {}, { saved = it }) }
        composeRule.onNodeWithText("Opslaan").assertIsNotEnabled()
        composeRule.onNodeWithText("Notitie").performTextInput("   ")
        composeRule.onNodeWithText("Opslaan").assertIsNotEnabled()
        composeRule.onNodeWithText("Notitie").performTextInput("Bel terug")
        composeRule.onNodeWithText("Opslaan").assertIsEnabled().performClick()
        assertEquals("   Bel terug", saved?.noteText)
    }
}
