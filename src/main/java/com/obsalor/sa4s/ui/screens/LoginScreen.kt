/*
 * Shows the sign-in form and runs the login request. The button sends the typed credentials to
 * performLogin, which calls AuthApi.login in the screen's coroutine scope, stores the session
 * through TokenManager, and hands the token with the credentials to onLoggedIn. Quick login
 * appears only when biometrics are enabled and both saved credentials are non-empty. After a
 * successful device check, the saved username and password go to BiometricSuccessHandler along
 * with the same holders. The errorMessage and isLoading holders are shared by both paths, so
 * either one disables the buttons and shows its error in the same place.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.obsalor.sa4s.data.api.AuthApi
import com.obsalor.sa4s.utils.BiometricUtils
import com.obsalor.sa4s.utils.TokenManager
import com.obsalor.sa4s.utils.getAppVersion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Logs in through AuthApi.login. On success the session token and user id go to TokenManager, the stored FCM token
 * (if any) is sent with this session, then onLogin gets the token and the credentials; on failure the server's
 * message is shown.
 */
fun performLogin(
    lang: String,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    onLogin: (String, String, String, Boolean) -> Unit,
    appVersion: String,
    username: String,
    password: String,
    rememberMe: Boolean
) {
    // Both holders change before the coroutine starts, so the button is disabled at once and a
    // previous failure message disappears.
    isLoading.value = true
    errorMessage.value = null
    // The work runs in the caller's scope, so it is cancelled if that screen leaves composition
    // before login returns.
    scope.launch {
        // AuthApi.login suspends here, and the rest of the block runs only after it returns.
        val result = AuthApi.login(username, password)
        if (result.success) {
            // The token and user id are stored before the FCM step and before onLogin, so anything
            // reached from onLogin already finds the session in TokenManager.
            TokenManager.saveToken(result.token, result.userId)
            val fcmToken = TokenManager.getFcmToken()
            // The FCM step is skipped when no FCM token is stored. The whole login result is
            // passed on, so its token and user id are available to saveLoginFcmToken.
            if (!fcmToken.isNullOrEmpty()) saveLoginFcmToken(result, fcmToken, appVersion)
            // isLoading is cleared before onLogin, so it is already false when the caller moves
            // on.
            isLoading.value = false
            // Arguments are passed in the order token, username, password, rememberMe, which is
            // the order onLoggedIn receives them in.
            onLogin(result.token, username, password, rememberMe)
        } else {
            isLoading.value = false
            // ifEmpty covers only an empty message. For example, "" becomes "Login failed", but a
            // message of only spaces is shown as it is.
            errorMessage.value = result.message.ifEmpty { if (lang == "ar") "فشل تسجيل الدخول" else "Login failed" }
        }
    }
}

/** Password field of the sign-in screens, shown or hidden through PasswordVisibilityToggle / PasswordVisibilityIcon. */
@Composable
internal fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    passwordVisible: MutableState<Boolean>,
    leadingIcon: (@Composable () -> Unit)? = null
) = OutlinedTextField(
    value = value,
    onValueChange = onValueChange,
    label = { Text(label) },
    leadingIcon = leadingIcon,
    trailingIcon = { IconButton(onClick = PasswordVisibilityToggle(passwordVisible)) { PasswordVisibilityIcon(passwordVisible)() } },
    visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
    singleLine = true,
    modifier = Modifier.fillMaxWidth()
)

/**
 * The caller decides from rememberMe whether to keep the credentials. This screen only reads the
 * saved ones it is given.
 */
@Composable
fun LoginScreen(
    onLoggedIn: (String, String, String, Boolean) -> Unit,
    onRegisterClick: () -> Unit,
    onForgotPasswordClick: () -> Unit,
    onLangToggle: () -> Unit,
    lang: String,
    savedUsername: String,
    savedPassword: String
) {
    // The context also serves as the activity for the biometric prompt.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The version is looked up once per composition lifetime and passed to performLogin for the
    // FCM step.
    val appVersion = remember { getAppVersion(context) }
    // Keyed on the saved value, so if the caller passes a new savedUsername or savedPassword, the
    // field resets to it and typed text is dropped.
    var username by remember(savedUsername) { mutableStateOf(savedUsername) }
    var password by remember(savedPassword) { mutableStateOf(savedPassword) }
    // The box starts checked when a username was saved. It is not keyed, so later changes to
    // savedUsername leave it as it is.
    var rememberMe by remember { mutableStateOf(savedUsername.isNotEmpty()) }
    val passwordVisible = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    // Recomputed on every recomposition from TokenManager and the saved values; both credentials
    // must be non-empty.
    val canQuickLogin = TokenManager.isBiometricEnabled() && savedUsername.isNotEmpty() && savedPassword.isNotEmpty()

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The button shows the name of the other language, the one a tap switches to.
        TextButton(onClick = onLangToggle, modifier = Modifier.align(Alignment.End)) {
            Icon(Icons.Default.Language, null)
            Spacer(Modifier.width(4.dp))
            Text(if (lang == "ar") "English" else "العربية")
        }
        Text(
            if (lang == "ar") "مرحباً بعودتك" else "Welcome Back",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold
        )
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            label = { Text(if (lang == "ar") "اسم المستخدم" else "Username") },
            leadingIcon = { Icon(Icons.Default.Person, null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The trailing lambda is PasswordField's leadingIcon, which puts the lock before the text.
        PasswordField(password, { password = it }, if (lang == "ar") "كلمة المرور" else "Password", passwordVisible) {
            Icon(Icons.Default.Lock, null)
        }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // The whole row is toggleable, so tapping the text also flips rememberMe. The
            // checkbox's own onCheckedChange is null, so one tap is not handled twice.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.toggleable(value = rememberMe, role = Role.Checkbox, onValueChange = { rememberMe = it })
            ) {
                Checkbox(checked = rememberMe, onCheckedChange = null)
                Text(if (lang == "ar") "تذكرني" else "Remember me")
            }
            Spacer(Modifier.weight(1f))
            TextButton(onClick = onForgotPasswordClick) {
                Text(if (lang == "ar") "نسيت كلمة المرور؟" else "Forgot Password?")
            }
        }
        // Shown only while errorMessage is non-null; performLogin clears it at the start of each
        // attempt.
        errorMessage.value?.let { Text(it, color = Color.Red) }
        // The current field values are read at click time, so edits made before the tap are
        // included.
        Button(
            onClick = { performLogin(lang, scope, errorMessage, isLoading, onLoggedIn, appVersion, username, password, rememberMe) },
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The spinner replaces the label while a login is pending.
            if (isLoading.value) CircularProgressIndicator(modifier = Modifier.size(20.dp), Color.White)
            else Text(if (lang == "ar") "تسجيل الدخول" else "Login")
        }
        if (canQuickLogin) {
            // Quick login uses the saved credentials, not whatever is currently typed in the
            // fields. BiometricUtils gets the screen's context as a FragmentActivity.
            OutlinedButton(
                onClick = {
                    BiometricUtils.showBiometricPrompt(
                        activity = context as FragmentActivity,
                        title = if (lang == "ar") "الدخول السريع" else "Quick Login",
                        subtitle = if (lang == "ar") "استخدم وسائل الحماية الخاصة بجهازك للدخول" else "Use your device security to log in",
                        onSuccess = BiometricSuccessHandler(savedUsername, savedPassword, lang, scope, errorMessage, isLoading, onLoggedIn, appVersion),
                        onError = BiometricErrorLogger
                    )
                },
                enabled = !isLoading.value,
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(Icons.Default.Fingerprint, null)
                Spacer(Modifier.width(8.dp))
                Text(if (lang == "ar") "الدخول السريع" else "Quick Login")
            }
        }
        // Registration is left entirely to the caller's onRegisterClick.
        TextButton(onClick = onRegisterClick) {
            Text(if (lang == "ar") "ليس لديك حساب؟ سجل الآن" else "Don't have an account? Register")
        }
    }
}
