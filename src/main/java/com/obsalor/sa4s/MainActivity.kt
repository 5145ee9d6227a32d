/*
 * Hosts the Compose UI and sets up notifications, the push token and install-from-unknown-sources
 * access when the activity starts. onCreate prepares TokenManager, runs the two permission checks
 * and stores the launching intent in intentState, which SA4SApp reads. onNewIntent replaces that
 * intent, so the UI recomposes with it. Whenever notifications are allowed, getFcmTokenAndSave
 * fetches the Firebase token, stores it locally and, only if a user token exists, uploads it
 * together with the app version through AuthApi.
 */
package com.obsalor.sa4s

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.firebase.messaging.FirebaseMessaging
import com.obsalor.sa4s.data.api.AuthApi
import com.obsalor.sa4s.ui.screens.SA4SApp
import com.obsalor.sa4s.utils.TokenManager
import com.obsalor.sa4s.utils.getAppVersion
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Compose state rather than a plain field, so that assigning a new intent in onNewIntent
     * recomposes SA4SApp without recreating the activity.
     */
    val intentState: MutableState<Intent?> = mutableStateOf<Intent?>(null)

    /**
     * Registered in a field initializer because AndroidX requires launchers to be registered
     * before the activity reaches STARTED. Only POST_NOTIFICATIONS is ever requested, so
     * allGranted reflects that single permission.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val allGranted = permissions.values.all { it }
            if (allGranted) {
                Log.d("Permissions", "✅ Notification permission granted")
                Toast.makeText(this, "تم تفعيل الإشعارات", Toast.LENGTH_SHORT).show()
                // The token is fetched only after the permission is granted, so a denial leaves
                // the server without this device's token.
                getFcmTokenAndSave()
            } else {
                Log.w("Permissions", "⚠️ Notification permission denied")
                Toast.makeText(this, "لن تتمكن من استقبال الإشعارات", Toast.LENGTH_LONG).show()
            }
        }

    /**
     * The settings screen returns no useful result code, so the callback ignores it and asks the
     * package manager again for the real state.
     */
    private val installPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val canInstall = packageManager.canRequestPackageInstalls()
                if (canInstall) {
                    Log.d("Permissions", "✅ Install permission granted after settings")
                    Toast.makeText(this, "تم تفعيل صلاحية التثبيت", Toast.LENGTH_SHORT).show()
                } else {
                    Log.w("Permissions", "⚠️ Install permission still not granted")
                    Toast.makeText(this, "لم يتم تفعيل الصلاحية، لن يعمل التحديث التلقائي", Toast.LENGTH_LONG).show()
                }
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Must run before getToken here and before checkNotificationPermission, which can reach
        // getFcmTokenAndSave and TokenManager in the same call.
        TokenManager.init(this)
        Log.d("MainActivity", "TokenManager initialized")

        val userToken = TokenManager.getToken()
        Log.d("MainActivity", "User token exists: ${userToken?.isNotEmpty()}")
        // Logs a crash on any thread, then hands it on to the handler that was there before, so
        // the platform still ends the process.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("MainActivity", "CRASH", throwable)
            previousHandler?.uncaughtException(thread, throwable)
        }

        checkNotificationPermission()
        checkInstallPermission()
        // Set before setContent so the first composition already sees the launching intent.
        intentState.value = intent

        setContent {
            MaterialTheme {

                SA4SApp(
                    intent = intentState.value
                )
            }
        }
        logNotificationIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Updates getIntent() as well, so later reads of intent return the newest one rather than
        // the one that created the activity.
        setIntent(intent)
        intentState.value = intent
        logNotificationIntent(intent)
    }

    private fun checkNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions grant it at
        // install, so they go straight to fetching the token.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    Log.d("Permissions", "✅ Notification permission already granted")
                    getFcmTokenAndSave()
                }
                // True after an earlier denial, so the dialog explains the need before asking
                // again. A negative answer there requests nothing.
                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                    showNotificationRationale()
                }
                else -> {
                    notificationPermissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                }
            }
        } else {
            getFcmTokenAndSave()
        }
    }

    private fun showNotificationRationale() {
        AlertDialog.Builder(this)
            .setTitle("طلب صلاحية الإشعارات")
            .setMessage("نحتاج إلى صلاحية الإشعارات لإعلامك عند وصول فواتير أو تذاكر جديدة")
            .setPositiveButton("موافق") { _, _ ->
                notificationPermissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
            }
            .setNegativeButton("إلغاء", null)
            .show()
    }

    private fun checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 installing other packages needs a per-app user toggle rather than a
            // runtime permission, so the user is sent to settings.
            val canInstall = packageManager.canRequestPackageInstalls()
            if (canInstall) {
                Log.d("Permissions", "✅ Install permission granted")
            } else {
                Log.w("Permissions", "⚠️ Install permission not granted")
                showInstallPermissionDialog()
            }
        } else {
            Log.d("Permissions", "Below Android 8.0, no special permission needed")
        }
    }

    private fun showInstallPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle("تفعيل التثبيت من مصادر خارجية")
            .setMessage(
                "للتحديث التلقائي للتطبيق، نحتاج إلى تفعيل صلاحية \"تثبيت التطبيقات من مصادر خارجية\""
            )
            .setPositiveButton("الذهاب إلى الإعدادات") { _, _ ->
                openInstallPermissionSettings()
            }
            .setNegativeButton("ليس الآن", null)
            .show()
    }

    private fun openInstallPermissionSettings() {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            // The package URI opens the toggle for this app directly instead of the list of all
            // apps.
            data = Uri.parse("package:$packageName")
        }
        installPermissionLauncher.launch(intent)
    }

    private fun logNotificationIntent(intent: Intent?) {
        intent ?: return

        val type = intent.getStringExtra("notification_type")
        val link = intent.getStringExtra("notification_link")
        // Falls back to the generic "id" extra when "ticket_id" is absent, so either key yields a
        // ticket id.
        val ticketId = intent.getStringExtra("ticket_id") ?: intent.getStringExtra("id")

        Log.d("NOTIFICATION_CLICK", "Type: $type, Link: $link, TicketID: $ticketId")
    }

    private fun getFcmTokenAndSave() {
        // Catches only exceptions raised while getting the instance or registering the listener. A
        // failed token fetch arrives later through task.exception.
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result
                    Log.d("FCM_TOKEN", "Token received")

                    if (!token.isNullOrEmpty()) {
                        // Saved locally even when no user is logged in, so the token is kept on
                        // the device.
                        TokenManager.saveFcmToken(token)
                        val userToken = TokenManager.getToken()

                        if (!userToken.isNullOrEmpty()) {
                            val appVersion = getAppVersion(this)
                            // The upload runs in lifecycleScope, so it is cancelled if the
                            // activity is destroyed before AuthApi.saveFcmToken returns.
                            lifecycleScope.launch {
                                val success = AuthApi.saveFcmToken(userToken, token, appVersion)
                                if (success) {
                                    Log.d("FCM_TOKEN", "Saved to server")
                                } else {
                                    Log.e("FCM_TOKEN", "Failed to save to server")
                                }
                            }
                        } else {
                            Log.d("FCM_TOKEN", "User not logged in")
                        }
                    }
                } else {
                    Log.e("FCM", "Token failed", task.exception)
                }
            }
        } catch (e: Exception) {
            Log.e("FCM", "Firebase error", e)
        }
    }
}
