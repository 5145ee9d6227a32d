package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.sa4s.data.api.ProfileApi
import com.obsalor.sa4s.utils.TokenManager
import org.json.JSONObject

// Profile data with editable name, mobile and e-mail, then the app settings.
@Composable
fun ProfileScreen(
    token: String, onToggleOfflineMode: (Boolean) -> Unit, onLangChange: (String) -> Unit, lang: String,
    onNotificationsChange: (Boolean) -> Unit, notificationsEnabled: Boolean
) {
    val context = LocalContext.current
    var user by remember { mutableStateOf(JSONObject()) }
    var balance by remember { mutableStateOf(0.0) }
    var fullName by remember { mutableStateOf("") }
    var mobile by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(true) }
    var isSaving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val isBiometricEnabled = remember { mutableStateOf(TokenManager.isBiometricEnabled()) }
    // SA4SApp keeps the offline flag in the prefs and does not pass it down, so it is read from there.
    var offlineMode by remember {
        mutableStateOf(context.getSharedPreferences("sa4s", Context.MODE_PRIVATE).getBoolean("offline_mode", false))
    }

    fun load() {
        isLoading = true
        ProfileApi.loadProfile(token) { profile, message ->
            user = profile.optJSONObject("user") ?: profile
            balance = profile.optDouble("balance", user.optDouble("balance", 0.0))
            fullName = user.optString("fullname")
            mobile = user.optString("mobile")
            email = user.optString("email")
            error = message
            isLoading = false
        }
    }
    LaunchedEffect(token) { load() }

    if (isLoading) {
        Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) { CircularProgressIndicator() }
        return
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(if (lang == "ar") "حسابي" else "My Profile", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Text((if (lang == "ar") "اسم المستخدم: " else "Username: ") + user.optString("username"))
        Text((if (lang == "ar") "الرصيد: " else "Balance: ") + balance)
        OutlinedTextField(
            value = fullName, onValueChange = { fullName = it }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            label = { Text(if (lang == "ar") "الاسم الكامل" else "Full Name") }
        )
        OutlinedTextField(
            value = mobile, onValueChange = { mobile = it }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            label = { Text(if (lang == "ar") "رقم الجوال" else "Mobile") }
        )
        OutlinedTextField(
            value = email, onValueChange = { email = it }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            label = { Text(if (lang == "ar") "البريد الإلكتروني" else "Email") }
        )
        Button(
            onClick = {
                isSaving = true
                ProfileApi.updateProfile(token, fullName, mobile, email) { success, message ->
                    isSaving = false
                    val text = if (success) (if (lang == "ar") "تم حفظ البيانات" else "Profile updated") else message
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                    // The update answers no data, so the stored values are read back.
                    if (success) load()
                }
            },
            enabled = !isSaving,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
        ) { Text(if (lang == "ar") "حفظ التغييرات" else "Save Changes") }
        HorizontalDivider()
        SettingSwitch(
            if (lang == "ar") "الدخول السريع بالبصمة" else "Quick Login", isBiometricEnabled.value,
            BiometricToggleHandler(context, lang, user, isBiometricEnabled)
        )
        SettingSwitch(if (lang == "ar") "اللغة العربية" else "Arabic Language", lang == "ar") { onLangChange(if (it) "ar" else "en") }
        SettingSwitch(if (lang == "ar") "وضع عدم الاتصال" else "Offline Mode", offlineMode) {
            offlineMode = it
            onToggleOfflineMode(it)
        }
        SettingSwitch(if (lang == "ar") "الإشعارات" else "Notifications", notificationsEnabled, onNotificationsChange)
    }
}

// The whole row toggles, so the switch can be reached through its text.
@Composable
private fun SettingSwitch(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}
