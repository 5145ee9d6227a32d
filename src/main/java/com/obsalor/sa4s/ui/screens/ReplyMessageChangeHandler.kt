/*
 * Function object that copies each edited reply text into the shared message state, so the field
 * redraws with it.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ReplyMessageChangeHandler(
    private val replyMessageState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(newMessage: String) {
        replyMessageState.value = newMessage
    }
}
