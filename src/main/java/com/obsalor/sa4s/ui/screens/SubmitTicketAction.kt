/*
 * Submit handler that checks the form in a fixed order. It sets isLoading and calls
 * TicketsApi.createTicket only if every check passes. Each failed check shows one Toast and
 * returns, so the user sees only the first problem. SubmitTicketCallback handles the reply.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.obsalor.sa4s.data.api.TicketsApi

import org.json.JSONObject

internal class SubmitTicketAction(
    private val context: Context,
    private val lang: String,
    private val token: String,
    private val title: MutableState<String>,
    private val message: MutableState<String>,
    private val department: MutableState<Int>,
    private val selectedServiceId: MutableState<Int?>,
    private val supportServices: MutableState<List<JSONObject>>,
    private val supportError: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val priority: MutableState<Int>,
    private val onSuccess: (Int, String) -> Unit
) : () -> Unit {
    // Validates the form before sending the ticket.
    override fun invoke() {
        if (title.value.isBlank()) {
            Toast.makeText(
                context,
                if (lang == "ar") "يرجى إدخال عنوان التذكرة" else "Please enter ticket title",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (message.value.isBlank()) {
            Toast.makeText(
                context,
                if (lang == "ar") "يرجى إدخال نص التذكرة" else "Please enter ticket message",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // A service is required only for department 1, and only when services were loaded. With an
        // empty list, the ticket is sent with a null service id.
        if (department.value == 1 && selectedServiceId.value == null && supportServices.value.isNotEmpty()
        ) {
            Toast.makeText(
                context,
                if (lang == "ar") "يرجى اختيار خدمة الدعم الفني" else "Please select a support service",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Any support-check error blocks submission even when the fields are valid, and its text
        // becomes the toast message.
        if (supportError.value != null) {
            Toast.makeText(context, supportError.value, Toast.LENGTH_LONG).show()
            return
        }
        // This is set before the call so the button shows its spinner. SubmitTicketCallback clears
        // it.
        isLoading.value = true
        TicketsApi.createTicket(
            token,
            title.value,
            message.value,
            priority.value,
            department.value,
            selectedServiceId.value,
            SubmitTicketCallback(onSuccess, context, lang, isLoading)
        )
    }
}
