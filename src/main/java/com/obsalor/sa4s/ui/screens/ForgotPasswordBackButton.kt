/*
 * Provides a back arrow for a multi-step flow that shares its step counter with other code on the
 * screen.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

class ForgotPasswordBackButton(
    private val onBackToLogin: () -> Unit,
    private val step: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        // Steps back within the flow; from the first step it returns to login.
        IconButton(onClick = {
            if (step.intValue > 1) step.intValue-- else onBackToLogin()
        }) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                "back",
            )
        }
    }
}
