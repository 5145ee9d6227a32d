/*
 * Chooses between the sign-in flow (login, register, forgot password) and the main screen, based
 * on whether a stored token is empty. Session values live in the private "sa4s" SharedPreferences
 * and are copied into Compose state, so callbacks that write them both persist the change and
 * trigger recomposition. On first composition, three one-shot effects run: a notification
 * permission request on Android 13+, a version log, and an update check whose result drives
 * UpdateDialog. Everything below is laid out right-to-left when the language is "ar".
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.content.ContextCompat
import com.obsalor.sa4s.data.api.UpdateApi
import com.obsalor.sa4s.data.models.UpdateInfo
import com.obsalor.sa4s.ui.components.UpdateDialog
import com.obsalor.sa4s.utils.EncryptionUtils
import com.obsalor.sa4s.utils.TokenManager
import com.obsalor.sa4s.utils.downloadAndInstallApk
import kotlinx.coroutines.launch
import android.Manifest
import android.content.pm.PackageManager

/**
 * The intent is not read here; it is passed unchanged to MainScreen.
 */
@Composable
fun SA4SApp(intent: Intent? = null) {
    val context = LocalContext.current
    val sharedPreferences = context.getSharedPreferences("sa4s", Context.MODE_PRIVATE)
    val coroutineScope = rememberCoroutineScope()

    // Read once from preferences. An empty token selects the sign-in screens, and login and logout
    // set it to switch between the two branches.
    var token by remember { mutableStateOf(sharedPreferences.getString("token", "") ?: "") }
    var savedUsername by remember { mutableStateOf(sharedPreferences.getString("saved_username", "") ?: "") }
    var savedPassword by remember {
        // The stored password is encrypted, so it is decrypted here and the plain value is passed
        // to LoginScreen.
        mutableStateOf(EncryptionUtils.decrypt(sharedPreferences.getString("saved_password", "") ?: ""))
    }
    var lang by remember { mutableStateOf(sharedPreferences.getString("lang", "en") ?: "en") }
    // Written only by onToggleOfflineMode. The preference keeps the choice across launches.
    var isOfflineMode by remember { mutableStateOf(sharedPreferences.getBoolean("offline_mode", false)) }
    var showUpdateDialog by remember { mutableStateOf(false) }
    var updateInfo by remember { mutableStateOf<UpdateInfo?>(null) }
    var isFirstLaunch by remember { mutableStateOf(false) }
    var isDownloading by remember { mutableStateOf(false) }
    var downloadProgress by remember { mutableStateOf(0) }

    // The grant result is ignored, so a denial changes no state here.
    val requestPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { /* result is ignored */ }

    // Keyed on Unit, this effect runs once when SA4SApp enters the composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // POST_NOTIFICATIONS is only a runtime permission from API 33 (TIRAMISU). Below that, no
        // request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    LaunchedEffect(Unit) {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            Log.d("Version", "Current version name: ${packageInfo.versionName}")
        } catch (e: Exception) {
            Log.e("Version", "Error getting version", e)
        }
    }

    // Any exception from the update check is logged and leaves the dialog hidden. A null result
    // also shows no dialog.
    LaunchedEffect(Unit) {
        try {
            updateInfo = UpdateApi.checkForUpdate(context)
            if (updateInfo != null) {
                showUpdateDialog = true
            }
        } catch (e: Exception) {
            Log.e("SA4S", "Update error", e)
        }
    }

    // Both conditions are checked because updateInfo is nullable state. The !! uses inside rely on
    // this guard.
    if (showUpdateDialog && updateInfo != null) {
        UpdateDialog(
            updateInfo = updateInfo!!,
            lang = lang,
            isDownloading = isDownloading,
            downloadProgress = downloadProgress,
            onDismiss = {
                if (!updateInfo!!.isForceUpdate && !isDownloading) {
                    // A forced update or a running download keeps the dialog on screen, so
                    // dismissal does nothing in those cases.
                    showUpdateDialog = false
                }
            },
            onUpdate = {
                coroutineScope.launch {
                    // Progress is reset so that a repeated download does not start from the
                    // previous value.
                    isDownloading = true
                    downloadProgress = 0
                    downloadAndInstallApk(
                        context = context,
                        url = updateInfo!!.downloadUrl,
                        onProgress = { progress ->
                            downloadProgress = progress
                        }
                    )
                    // Runs after downloadAndInstallApk returns. After a forced update the dialog
                    // stays open, because the next check fails.
                    isDownloading = false
                    if (!updateInfo!!.isForceUpdate) {
                        showUpdateDialog = false
                    }
                }
            }
        )
    }

    // Not persisted, so each fresh composition of this function starts on the login screen.
    var currentScreen by remember { mutableStateOf("login") }
    // Any language other than "ar" gives left-to-right layout.
    val layoutDirection = if (lang == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr

    CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
        // Only the presence of a token is checked here, not whether it is valid.
        if (token.isEmpty()) {
            when (currentScreen) {
                "register" -> RegisterScreen(onBackToLogin = { currentScreen = "login" }, lang = lang)
                "forgot_password" -> ForgotPasswordScreen(onBackToLogin = { currentScreen = "login" }, lang = lang)
                else -> LoginScreen(
                    onLoggedIn = { newToken, username, password, rememberMe ->
                        sharedPreferences.edit().apply {
                            putString("token", newToken)
                            // The username is stored next to the token, so other code can read the
                            // current user from the same preferences.
                            putString("username", username)
                            // With remember-me on, the credentials are saved with the password
                            // encrypted. The in-memory copies are also updated, so the login form
                            // can fill itself in next time.
                            if (rememberMe) {
                                putString("saved_username", username)
                                putString("saved_password", EncryptionUtils.encrypt(password))
                                savedUsername = username
                                savedPassword = password
                            } else if (!TokenManager.isBiometricEnabled()) {
                                remove("saved_username")
                                remove("saved_password")
                                savedUsername = ""
                                savedPassword = ""
                            }
                        }.apply()
                        token = newToken
                        Toast.makeText(context, if (lang == "ar") "تم تسجيل الدخول" else "Logged in successfully", Toast.LENGTH_SHORT).show()
                    },
                    onRegisterClick = { currentScreen = "register" },
                    onForgotPasswordClick = { currentScreen = "forgot_password" },
                    onLangToggle = {
                        lang = if (lang == "ar") "en" else "ar"
                        sharedPreferences.edit().putString("lang", lang).apply()
                    },
                    lang = lang,
                    savedUsername = savedUsername,
                    savedPassword = savedPassword
                )
            }
        } else {
            // Shown whenever a token exists. Logout empties the token, which switches back to the
            // sign-in flow.
            MainScreen(
                token = token,
                intent = intent,
                onLogout = {
                    val savedUser = sharedPreferences.getString("saved_username", "") ?: ""
                    val savedPass = sharedPreferences.getString("saved_password", "") ?: ""
                    val savedLang = sharedPreferences.getString("lang", "en") ?: "en"
                    val biometricEnabled = sharedPreferences.getBoolean("biometric_enabled", false)
                    sharedPreferences.edit().clear().apply()
                    sharedPreferences.edit().apply {
                        // The whole preference file is cleared first, and only these values, read
                        // before the clear, are written back. The token, username and offline mode
                        // are not restored. For example, if saved_username is "a", the credentials
                        // and the biometric flag are kept; if it is empty, only the language is
                        // kept.
                        if (savedUser.isNotEmpty()) {
                            putString("saved_username", savedUser)
                            putString("saved_password", savedPass)
                            putBoolean("biometric_enabled", biometricEnabled)
                        }
                        // The language survives logout whether or not credentials were saved.
                        putString("lang", savedLang)
                        apply()
                    }
                    token = ""
                    savedUsername = savedUser
                    savedPassword = EncryptionUtils.decrypt(savedPass)
                    Toast.makeText(context, if (lang == "ar") "تم تسجيل الخروج" else "Logged out", Toast.LENGTH_SHORT).show()
                },
                onToggleOfflineMode = { offline ->
                    isOfflineMode = offline
                    sharedPreferences.edit().putBoolean("offline_mode", offline).apply()
                },
                onLangChange = { newLang ->
                    lang = newLang
                    sharedPreferences.edit().putString("lang", newLang).apply()
                },
                lang = lang
            )
        }
    }
}
