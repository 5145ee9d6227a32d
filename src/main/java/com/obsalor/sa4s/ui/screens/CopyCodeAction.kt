/*
 * Click handler that copies the loaded ticket's code to the clipboard, then confirms with a short
 * toast in Arabic or English.
 */
package com.obsalor.sa4s.ui.screens

import android.widget.Toast
import androidx.compose.ui.text.AnnotatedString
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import com.obsalor.sa4s.data.api.TicketDetail

internal class CopyCodeAction(
    private val manager: ClipboardManager,
    private val context: Context,
    private val lang: String,
    private val ticket: MutableState<TicketDetail?>,
) : () -> Unit {
    override fun invoke() {
        // The ticket state is read at tap time, so the current code is copied; the !! throws while
        // no ticket is loaded.
        manager.setText(AnnotatedString(ticket.value!!.code))
        Toast.makeText(
            context,
            if (lang == "ar") "تم نسخ الرقم" else "Code copied",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
