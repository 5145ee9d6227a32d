/*
 * Inverts the shared visibility MutableState on each call, so composables reading it recompose.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

class PasswordVisibilityToggle(private val passwordVisible: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
