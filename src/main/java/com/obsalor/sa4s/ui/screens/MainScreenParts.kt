/*
 * Provides the main screen's frame: a title with the app version, top-bar actions for
 * notifications and logout, the bottom navigation bar with its click and icon builders, and an
 * exit confirmation. Navigation state lives in two MutableState holders the caller owns,
 * selectedTab and selectedService. A navigation click always clears selectedService before
 * switching the tab. The exit dialog hides itself through setShowExitDialog and finishes the
 * activity it finds behind the dialog's context.
 */
package com.obsalor.sa4s.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/**
 * Shows the fixed app name over a smaller version line.
 */
@Composable
fun MainScreenTopBarTitle(lang: String, appVersion: String) {
    // Stacking the name over the version keeps both inside the top bar's title slot.
    Column {
        Text("SA4S", fontWeight = FontWeight.Bold)
        // The version string is appended as it is, so "1.2" reads "Version 1.2".
        Text((if (lang == "ar") "الإصدار " else "Version ") + appVersion, fontSize = 11.sp)
    }
}

// selectedTab is passed by MainScreen but the actions are the same on every tab.
@Composable
fun MainScreenTopBarActions(
    onLogout: () -> Unit, selectedTab: Int, lang: String, context: Context,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>, areNotificationsEnabled: Boolean
) {
    // The permission result goes to whoever owns the launcher. The icon below uses the
    // areNotificationsEnabled value passed in and does not re-check it here.
    IconButton(onClick = {
        // Below Android 13 there is no runtime permission to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        else Toast.makeText(context, if (lang == "ar") "الإشعارات مفعلة" else "Notifications are enabled", Toast.LENGTH_SHORT).show()
    }) {
        // Shows the bell with a slash when areNotificationsEnabled is false.
        Icon(
            if (areNotificationsEnabled) Icons.Default.Notifications else Icons.Default.NotificationsOff,
            contentDescription = if (lang == "ar") "الإشعارات" else "Notifications"
        )
    }
    // Logout is called directly, with no confirmation step here.
    IconButton(onClick = onLogout) {
        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = if (lang == "ar") "تسجيل الخروج" else "Logout")
    }
}

/**
 * Passes its RowScope on to NavigationBarContent, which builds the entries.
 */
@Composable
fun RowScope.MainScreenBottomBar(selectedTab: MutableState<Int>, selectedService: MutableState<JSONObject?>, lang: String) =
    NavigationBarContent(selectedTab, selectedService, lang)(this)

// Tapping an entry leaves any open service detail, so the Services entry shows the list.
internal fun NavigationItemClick(
    item: NavigationItem, selectedTab: MutableState<Int>, selectedService: MutableState<JSONObject?>
): () -> Unit = {
    selectedService.value = null
    selectedTab.value = item.id
}

// The label beside the icon names the entry, so the icon has no description of its own.
internal fun NavigationItemIcon(item: NavigationItem): @Composable () -> Unit = { Icon(item.icon, contentDescription = null) }

@Composable
fun exitDialogContent(lang: String, setShowExitDialog: (Boolean) -> Unit) {
    // Inside a Dialog the context is the dialog's ContextThemeWrapper, so the activity is found among its base contexts.
    var context = LocalContext.current
    // The loop unwraps wrapper contexts one by one and stops at the first Activity; for example,
    // dialog theme wrapper, then its base, which is the activity. If the chain ends without an
    // Activity, activity is null and Exit only closes the dialog.
    while (context !is Activity && context is ContextWrapper) context = context.baseContext
    val activity = context as? Activity
    // Shows a title, a question and a row of two buttons, aligned to the end.
    Column(Modifier.padding(24.dp)) {
        Text(if (lang == "ar") "الخروج من التطبيق" else "Exit App", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(
            if (lang == "ar") "هل تريد الخروج من التطبيق؟" else "Do you want to exit the app?",
            modifier = Modifier.padding(vertical = 16.dp)
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Cancel only hides the dialog.
            TextButton(onClick = { setShowExitDialog(false) }) { CancelButtonLabel(lang)(this) }
            // The dialog is hidden before finish() is called on the activity.
            Button(onClick = { setShowExitDialog(false); activity?.finish() }) {
                Text(if (lang == "ar") "خروج" else "Exit")
            }
        }
    }
}
