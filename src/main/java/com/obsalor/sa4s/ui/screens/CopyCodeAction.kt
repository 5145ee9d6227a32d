package com.obsalor.sa4s.ui.screens

import android.widget.Toast
import androidx.compose.ui.text.AnnotatedString

internal class CopyCodeAction(
    private val manager: androidx.compose.ui.platform.ClipboardManager,
    private val context: android.content.Context,
    private val lang: String,
    private val ticket: androidx.compose.runtime.MutableState<com.obsalor.sa4s.data.api.TicketDetail?>,
) : () -> Unit {
    override fun invoke() {
        // Requires a loaded ticket: the !! throws when ticket.value is null.
        manager.setText(AnnotatedString(ticket.value!!.code))
        Toast.makeText(
            context,
            if (lang == "ar") "تم نسخ الرقم" else "Code copied",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
