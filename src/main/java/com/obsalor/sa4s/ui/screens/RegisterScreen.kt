package com.obsalor.sa4s.ui.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obsalor.sa4s.data.api.AuthApi
import kotlinx.coroutines.launch

@Composable
fun RegisterScreen(onBackToLogin: () -> Unit, lang: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var fullname by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var mobile by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    BackHandler(onBack = onBackToLogin)

    @Composable
    fun field(value: String, onChange: (String) -> Unit, ar: String, en: String, type: KeyboardType = KeyboardType.Text) =
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            label = { Text(if (lang == "ar") ar else en) },
            keyboardOptions = KeyboardOptions(keyboardType = type),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            if (lang == "ar") "إنشاء حساب جديد" else "Create Account",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold
        )
        field(fullname, { fullname = it }, "الاسم الكامل", "Full Name")
        field(username, { username = it }, "اسم المستخدم", "Username")
        field(email, { email = it }, "البريد الإلكتروني", "Email", KeyboardType.Email)
        field(mobile, { mobile = it }, "رقم الجوال", "Mobile", KeyboardType.Phone)
        PasswordField(password, { password = it }, if (lang == "ar") "كلمة المرور" else "Password", passwordVisible)
        Button(
            onClick = {
                isLoading = true
                scope.launch {
                    val (success, message) = AuthApi.register(fullname, username, email, mobile, password)
                    isLoading = false
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    if (success) onBackToLogin()
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            if (isLoading) CircularProgressIndicator(modifier = Modifier.size(20.dp), Color.White)
            else Text(if (lang == "ar") "تسجيل" else "Register")
        }
        TextButton(onClick = onBackToLogin) {
            Text(if (lang == "ar") "لديك حساب بالفعل؟ تسجيل الدخول" else "Already have an account? Login")
        }
    }
}
