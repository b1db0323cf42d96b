package com.valtavo.planet

import android.app.Activity
import app.dialog.ChoiceDialog
import app.dialog.ConfirmDialog
import app.dialog.MessageDialog
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's dialogs: each button calls back, and each dialog closes (or stays) as written. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val screen by lazy { Robolectric.buildActivity(Activity::class.java).setup() }

    @After
    fun end() { screen.destroy() }

    @Test
    fun choiceDialogAnswersThenDismisses() {
        val answers = ArrayList<String>()
        fun ask(): ChoiceDialog {
            lateinit var d: ChoiceDialog
            d = ChoiceDialog(screen.get(), "Disconnect?", "No", "Yes") { answers.add("$it showing=${d.isShowing}") }
            d.show(true)
            return d
        }
        val yes = ask()
        assertEquals(listOf("Disconnect?", "No", "Yes"),
            with(yes.binding) { listOf(messageText, cancelButton, okButton).map { it.text.toString() } })
        yes.binding.okButton.performClick()
        val no = ask()
        no.binding.cancelButton.performClick()
        assertEquals(listOf("true showing=true", "false showing=true"), answers)
        assertFalse(yes.isShowing || no.isShowing)
        // A click from any other view only dismisses.
        val other = ask()
        other.onClick(other.binding.messageText)
        assertFalse(other.isShowing)
        assertEquals(2, answers.size)
    }

    @Test
    fun confirmDialogClosesOnlyThroughItsButton() {
        var calls = 0
        val d = ConfirmDialog(screen.get()) { calls++ }
        d.show(false)
        d.onBackPressed()
        assertTrue(d.isShowing)
        d.binding.actionButton.performClick()
        assertEquals(1, calls)
        assertFalse(d.isShowing)
    }

    @Test
    fun messageDialogCallsBackWithoutDismissing() {
        var calls = 0
        val d = MessageDialog(screen.get(), "Update needed") { calls++ }
        d.show(false)
        assertEquals("Update needed", d.binding.messageText.text.toString())
        d.binding.actionButton.performClick()
        d.onBackPressed()
        assertEquals(1, calls)
        assertTrue(d.isShowing)
        d.dismiss()
    }
}
