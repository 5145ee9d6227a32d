/*
 * Copies each edited verification code into token exactly as typed, without trimming or checks.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

class VerificationCodeChangeHandler(private val token: MutableState<String>) {
    operator fun invoke(newCode: String) {
        token.value = newCode
    }
}
