/*
 * Renders the email field label in Arabic only when lang is exactly "ar", otherwise in English.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class EmailLabel(private val lang: String) {
    @Composable
    operator fun invoke() {
        Text(text = if (lang == "ar") "البريد الإلكتروني" else "Email",
        )
    }
}
