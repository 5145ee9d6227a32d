/*
 * Draws the retry button's text, Arabic when lang is exactly "ar" and English otherwise.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class RetryButtonLabel(private val lang: String) {
    @Composable
    operator fun invoke() {
        Text(if (lang == "ar") "إعادة المحاولة" else "Retry")
    }
}
