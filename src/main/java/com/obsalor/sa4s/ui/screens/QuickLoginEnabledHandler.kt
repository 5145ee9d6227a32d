/*
 * Success callback for the enabling prompt: records quick login as on in TokenManager together
 * with the user's name, updates the shared Compose state so the toggle redraws, and confirms with
 * a toast.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.utils.TokenManager
import org.json.JSONObject

internal class QuickLoginEnabledHandler(
    private val user: JSONObject,
    private val context: Context,
    private val lang: String,
    private val isBiometricEnabled: MutableState<Boolean>
) : (BiometricPrompt.AuthenticationResult) -> Unit {
    override fun invoke(result: BiometricPrompt.AuthenticationResult) {
        // A user object without a username yields an empty string rather than null.
        val username = user.optString("username", "")
        TokenManager.setBiometricEnabled(true, username)
        isBiometricEnabled.value = true
        Toast.makeText(
            context,
            if (lang == "ar") "تم تفعيل الدخول السريع بنجاح" else "Quick login enabled successfully",
            Toast.LENGTH_SHORT
        ).show()
    }
}
