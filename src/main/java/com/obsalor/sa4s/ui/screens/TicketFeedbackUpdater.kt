/*
 * Text-change callback that writes each new feedback string into shared state, replacing the
 * previous one.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

private class TicketFeedbackUpdater(private val feedback: MutableState<String>) : (String) -> Unit {
    override fun invoke(newFeedback: String) {
        feedback.value = newFeedback
    }
}
