/*
 * Handles the createTicket reply. It clears isLoading first, then succeeds only when success is
 * true and both id and message are non-null.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

internal class SubmitTicketCallback(
    private val onSuccess: (Int, String) -> Unit,
    private val context: Context,
    private val lang: String,
    private val isLoading: MutableState<Boolean>
) : (Boolean, String?, Int?, String?) -> Unit {
    override fun invoke(success: Boolean, error: String?, id: Int?, message: String?) {
        isLoading.value = false
        if (success && id != null && message != null) {
            onSuccess(id, message)
        } else {
            // The server's error text is preferred. The localized fallback also covers a reported
            // success that lacks an id or message.
            Toast.makeText(context, error ?: if (lang == "ar") "فشل إنشاء التذكرة" else "Failed to create ticket", Toast.LENGTH_LONG).show()
        }
    }
}
