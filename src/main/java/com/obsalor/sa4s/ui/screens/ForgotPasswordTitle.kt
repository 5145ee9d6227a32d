/*
 * Shows the screen title, in Arabic when lang equals "ar" and in English otherwise.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ForgotPasswordTitle(private val lang: String) {
    @Composable
    operator fun invoke() {
        Text(if (lang == "ar") "استعادة كلمة المرور" else "Forgot Password")
    }
}
