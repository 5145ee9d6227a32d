/*
 * Wraps the app's account endpoints (login, registration, password reset and push-token
 * registration) as suspend functions. Each one builds a form-encoded POST against
 * BuildConfig.BASE_URL and runs it as a blocking call on Dispatchers.IO. It reads the JSON body's
 * "status" field and turns any exception into a failure result, so no method throws. They share
 * only the HTTP client taken from ApiService; no call order is required.
 */
package com.obsalor.sa4s.data.api

import android.os.Build
import android.util.Log
import com.obsalor.sa4s.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

/** Authentication API calls (login, register, password reset). */
object AuthApi {
    /**
     * Every request in this object goes through this same ApiService client instance, so timeouts
     * and interceptors set there apply here too.
     */
    internal val client = ApiService.client

    /**
     * Returns a LoginResult instead of throwing. HTTP errors, JSON parse errors and network
     * exceptions all become success = false with a message.
     */
    suspend fun login(username: String, password: String): LoginResult = withContext(Dispatchers.IO) {
        val form = FormBody.Builder().add("username", username).add("password", password).build()
        val request = Request.Builder().url("${BuildConfig.BASE_URL}/login.php").post(form).build()

        try {
            val response = client.newCall(request).execute()
            val body = response.body?.string() ?: ""

            Log.d("AuthApi", "Login Response Code: ${response.code}")
            // The body carries the session token, so only its size is logged
            Log.d("AuthApi", "Login Body received (${body.length} chars)")

            // A non-2xx status returns before parsing, so the message carries only the status
            // code, not the server's message.
            if (!response.isSuccessful) {
                return@withContext LoginResult(false, message = "خطأ في السيرفر: ${response.code}")
            }

            // With an empty body this parse throws, and the catch below turns it into a failure
            // result.
            val json = JSONObject(body)
            if (json.optString("status") == "success") {
                // The user id is read from "user_id" and falls back to "userId", then to 0. For
                // {"userId":7} the result is optInt("user_id", 7) = 7. If neither key is present,
                // userId is 0.
                LoginResult(
                    success = true,
                    token = json.optString("token"),
                    userId = json.optInt("user_id", json.optInt("userId")),
                    message = json.optString("message")
                )
            } else {
                LoginResult(false, message = json.optString("message", "خطأ في تسجيل الدخول"))
            }
        } catch (e: Exception) {
            Log.e("AuthApi", "Login Exception", e)
            LoginResult(false, message = "حدث خطأ: ${e.localizedMessage}")
        }
    }

    /**
     * Resolves to a (succeeded, message) pair. The message is the server's own text, or a fallback
     * when it is missing.
     */
    suspend fun register(
        fullname: String,
        username: String,
        email: String,
        mobile: String,
        password: String
    ): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        val form = FormBody.Builder()
            .add("fullname", fullname)
            .add("username", username)
            .add("email", email)
            .add("mobile", mobile)
            .add("password", password)
            .build()

        val request = Request.Builder().url("${BuildConfig.BASE_URL}/register.php").post(form).build()

        try {
            val response = client.newCall(request).execute()
            val body = response.body?.string() ?: ""
            Log.d("AuthApi", "Register Response: $body")

            // Non-2xx codes short-circuit with the code embedded in the message, and the body is
            // not parsed.
            if (!response.isSuccessful) return@withContext Pair(false, "خطأ سيرفر: ${response.code}")

            val json = JSONObject(body)
            val status = json.optString("status")
            val message = json.optString("message", "فشل التسجيل")

            // Any status other than exactly "success" counts as failure, including a missing
            // status.
            if (status == "success") Pair(true, message) else Pair(false, message)
        } catch (e: Exception) {
            Pair(false, e.localizedMessage ?: "Network Error")
        }
    }

    /**
     * The "request_reset" flag is posted along with the email. The pair is true only when the
     * body's status is "success".
     */
    suspend fun forgotPassword(email: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        val form = FormBody.Builder()
            .add("request_reset", "1")
            .add("email", email)
            .build()

        val request = Request.Builder().url("${BuildConfig.BASE_URL}/forgot_password.php").post(form).build()

        try {
            val response = client.newCall(request).execute()
            // Defaulting to "{}" means a missing body parses as an empty object. Status then reads
            // "", so the result is failure with the fallback message, not an exception.
            val bodyString = response.body?.string() ?: "{}"
            Log.d("AuthApi", "Forgot Password Response ($email): $bodyString") // ✅ لاحظ الإيميل هنا

            if (response.isSuccessful) {
                val json = JSONObject(bodyString)
                val success = json.optString("status") == "success"
                val message = json.optString("message", "فشل الإرسال")
                Pair(success, message)
            } else {
                Pair(false, "خطأ في السيرفر: ${response.code}")
            }
        } catch (e: Exception) {
            Log.e("AuthApi", "Forgot Password Error", e) // ✅ طباعة الخطأ كامل
            Pair(false, "خطأ في الاتصال: ${e.localizedMessage}")
        }
    }

    /**
     * The same newPass is sent as both new_password and confirm_password, so the server's
     * confirmation check always sees matching values.
     */
    suspend fun resetPassword(
        email: String,
        token: String,
        newPass: String
    ): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        val form = FormBody.Builder()
            .add("reset_password", "1")
            .add("email", email)
            .add("token", token)
            .add("new_password", newPass)
            .add("confirm_password", newPass)
            .build()

        val request = Request.Builder().url("${BuildConfig.BASE_URL}/reset_password.php").post(form).build()

        try {
            val response = client.newCall(request).execute()
            val bodyString = response.body?.string() ?: "{}"
            Log.d("AuthApi", "Reset Password Response: $bodyString") // ✅ طباعة الرد

            // Both a non-2xx code and a 2xx body without status "success" yield false; only the
            // message differs.
            if (response.isSuccessful) {
                val json = JSONObject(bodyString)
                val success = json.optString("status") == "success"
                val message = json.optString("message", "فشل تحديث كلمة المرور")
                Pair(success, message)
            } else {
                Pair(false, "خطأ في السيرفر: ${response.code}")
            }
        } catch (e: Exception) {
            Log.e("AuthApi", "Reset Password Error", e)
            Pair(false, "خطأ في الاتصال: ${e.localizedMessage}")
        }
    }
    /** Save FCM token to server. Returns true if successful. */
    suspend fun saveFcmToken(
        token: String,
        fcmToken: String,
        appVersion: String
    ): Boolean = withContext(Dispatchers.IO) {
        // Builds a label such as the manufacturer followed by the model string, joined by a space.
        val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"

        val formBody = FormBody.Builder()
            .add("token", token)
            .add("fcm_token", fcmToken)
            .add("device", deviceName)
            .add("device_type", "android")
            .add("app_version", appVersion)
            .build()

        // Trailing slashes are stripped before appending "/save_fcm_token.php". For a base URL
        // ending in "/", this gives one slash instead of two.
        val baseUrl = BuildConfig.BASE_URL.trimEnd('/')
        val request = Request.Builder()
            .url("$baseUrl/save_fcm_token.php")
            .post(formBody)
            .build()

        // The result depends only on the body's status field; the HTTP code is not checked. Any
        // exception, including a parse failure, yields false.
        return@withContext try {
            val response = client.newCall(request).execute()
            val body = response.body?.string() ?: "{}"
            Log.d("AuthApi", "Save FCM Token Response: $body")
            JSONObject(body).optString("status") == "success"
        } catch (e: Exception) {
            Log.e("AuthApi", "Save FCM Token Error", e)
            false
        }
    }
}
