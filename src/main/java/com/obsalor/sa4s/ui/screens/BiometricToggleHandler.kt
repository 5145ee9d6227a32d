/*
 * Handles a change of the quick-login toggle. Turning it on asks for biometric or
 * device-credential confirmation and leaves the stored flag and the UI state to the success
 * callback. Turning it off clears both at once.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import com.obsalor.sa4s.utils.BiometricUtils
import com.obsalor.sa4s.utils.TokenManager
import org.json.JSONObject

internal class BiometricToggleHandler(
    private val context: Context,
    private val lang: String,
    private val user: JSONObject,
    private val isBiometricEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (enabled) {
            // Enabling changes nothing here: the flag and isBiometricEnabled are set only by
            // QuickLoginEnabledHandler on success, so a failed prompt leaves the toggle off. The
            // context must be a FragmentActivity, or the cast throws ClassCastException.
            BiometricUtils.showBiometricPrompt(
                activity = (context as FragmentActivity),
                title = if (lang == "ar") "تفعيل الدخول الآمن" else "Enable Secure Login",
                subtitle = if (lang == "ar") "استخدم وسائل الحماية الخاصة بجهازك (بصمة، وجه، أو رقم سري)" else "Use your device security (Biometric or PIN)",
                onSuccess = QuickLoginEnabledHandler(user, context, lang, isBiometricEnabled),
                onError = QuickLoginErrorHandler(context, lang)
            )
        } else {
            TokenManager.setBiometricEnabled(false)
            isBiometricEnabled.value = false
            Toast.makeText(
                context,
                if (lang == "ar") "تم إيقاف الدخول السريع" else "Quick login disabled",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
