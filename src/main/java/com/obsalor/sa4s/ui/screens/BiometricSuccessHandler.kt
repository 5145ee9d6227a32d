/*
 * Serves as the success callback for a BiometricPrompt by implementing the result function type
 * through a delegated lambda.
 */
package com.obsalor.sa4s.ui.screens

import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The lambda never reads the AuthenticationResult. It calls performLogin with the stored
 * credentials and a fixed true, so every successful scan triggers the same call.
 */
class BiometricSuccessHandler(
    private val savedUsername: String,
    private val savedPassword: String,
    private val lang: String,
    private val scope: CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val onLogin: (String, String, String, Boolean) -> Unit,
    private val appVersion: String
) : (BiometricPrompt.AuthenticationResult) -> Unit by { _ ->
    performLogin(
        lang,
        scope,
        errorMessage,
        isLoading,
        onLogin,
        appVersion,
        savedUsername,
        savedPassword,
        true
    )
}
