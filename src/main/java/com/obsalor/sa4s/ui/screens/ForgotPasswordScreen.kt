/*
 * Runs a two-step password reset whose state lives in remembered holders. step picks the form,
 * email carries the step-1 address into the step-2 reset call, and isLoading disables the active
 * button while a request runs. In step 1, the button hands email, isLoading and step to
 * ForgotPasswordSendCodeAction. This screen never changes step itself; only the holders it passes
 * to ForgotPasswordSendCodeAction and ForgotPasswordBackButton can. In step 2, the button calls
 * AuthApi.resetPassword in the screen's coroutine scope, shows the server's message and returns to
 * login only on success.
 */
package com.obsalor.sa4s.ui.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obsalor.sa4s.data.api.AuthApi
import kotlinx.coroutines.launch

/** Step 1 sends a code to the e-mail (ForgotPasswordSendCodeAction); step 2 sets the new password with that code. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForgotPasswordScreen(onBackToLogin: () -> Unit, lang: String) {
    // Kept for the toasts and for ForgotPasswordSendCodeAction, which runs outside composition.
    val context = LocalContext.current
    // The scope is tied to this screen, so a reset still running when the screen leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // Value 1 shows the e-mail form, and any other value shows the code-and-password form. These
    // holders use remember, so they survive recomposition but not activity recreation, which
    // brings the user back to step 1 with empty fields.
    val step = remember { mutableIntStateOf(1) }
    val email = remember { mutableStateOf("") }
    val token = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    // The system back gesture always returns straight to login, even from step 2. Only the top-bar
    // button is given step.
    BackHandler(onBack = onBackToLogin)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ForgotPasswordTitle(lang)() },
                navigationIcon = { ForgotPasswordBackButton(onBackToLogin, step)() }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Only one step's fields are composed at a time, so the e-mail field is gone in step
            // 2, while its value stays in email.
            if (step.intValue == 1) {
                OutlinedTextField(
                    value = email.value,
                    onValueChange = EmailChangeHandler(email)::invoke,
                    label = { EmailLabel(lang)() },
                    leadingIcon = { ComposableSingletonsForgotPasswordScreen.emailIcon(currentComposer, 0) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Disabled while isLoading is true, so a second tap cannot send another code while
                // one request is pending.
                Button(
                    onClick = ForgotPasswordSendCodeAction(context, lang, scope, email, isLoading, step)::invoke,
                    enabled = !isLoading.value,
                    modifier = Modifier.fillMaxWidth()
                ) { with(SendCodeButtonContent(lang, isLoading)) { invoke() } }
            } else {
                // The code is kept as free text in token; nothing here checks its length or
                // format.
                OutlinedTextField(
                    value = token.value,
                    onValueChange = VerificationCodeChangeHandler(token)::invoke,
                    label = { VerificationCodeLabel(lang)() },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Uses the same PasswordField as the login screen, with its own passwordVisible
                // holder, so the mask starts hidden on this screen.
                PasswordField(
                    newPassword.value, { newPassword.value = it },
                    if (lang == "ar") "كلمة المرور الجديدة" else "New Password", passwordVisible
                )
                Button(
                    onClick = {
                        isLoading.value = true
                        scope.launch {
                            // email.value is read when the coroutine runs, which is the address
                            // typed in step 1, because step 2 has no e-mail field. Empty code or
                            // password values are sent as they are.
                            val (success, message) = AuthApi.resetPassword(email.value, token.value, newPassword.value)
                            // isLoading is cleared before the toast on both outcomes, so after a
                            // failure the button is enabled again and the user stays on step 2 to
                            // retry.
                            isLoading.value = false
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            // On success the fields are not cleared here, because leaving for
                            // login takes the screen out of composition.
                            if (success) onBackToLogin()
                        }
                    },
                    enabled = !isLoading.value,
                    modifier = Modifier.fillMaxWidth()
                ) { with(UpdatePasswordButtonContent(lang, isLoading)) { invoke() } }
            }
        }
    }
}
