/*
 * Starts the reset-code request by checking the email, raising the shared loading flag, and
 * calling AuthApi.forgotPassword in the caller's scope. It then shows the returned message and
 * moves the shared step counter to 2 on success.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.api.AuthApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ForgotPasswordSendCodeAction(
    private val context: Context,
    private val lang: String,
    private val scope: CoroutineScope,
    private val email: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val step: MutableIntState,
) {
    operator fun invoke() {
        // Empty and whitespace-only input both count as blank, so no request is sent and the
        // loading flag stays untouched.
        if (email.value.isBlank()) {
            Toast.makeText(
                context,
                if (lang == "ar") "يرجى إدخال البريد الإلكتروني" else "Please enter email",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        isLoading.value = true
        scope.launch {
            // The email is read when the coroutine runs, not at the moment invoke was called.
            val (success, message) = AuthApi.forgotPassword(email.value)
            // The loading flag is cleared after either result, before the message is shown.
            isLoading.value = false
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            if (success) step.intValue = 2
        }
    }
}
