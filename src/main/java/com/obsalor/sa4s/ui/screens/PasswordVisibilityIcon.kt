/*
 * Draws the icon for a shared password-visibility flag. Reading the MutableState during
 * composition makes it recompose when the flag flips. It shows VisibilityOff while visible and
 * Visibility while hidden.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PasswordVisibilityIcon(private val passwordVisible: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (passwordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = null
        )
    }
}
