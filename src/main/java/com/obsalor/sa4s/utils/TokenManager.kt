package com.obsalor.sa4s.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Session values kept in the prefs file "sa4s" that SA4SApp also reads and writes: the login token
 * ("token"), the user id the login returned and the quick-login flag ("biometric_enabled", kept across
 * logout by SA4SApp). The FCM token belongs to the device, so it lives in "sa4s_device", which logout
 * leaves alone.
 */
object TokenManager {
    private lateinit var prefs: SharedPreferences
    private lateinit var devicePrefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("sa4s", Context.MODE_PRIVATE)
        devicePrefs = context.applicationContext.getSharedPreferences("sa4s_device", Context.MODE_PRIVATE)
    }

    fun getToken(): String? = prefs.getString("token", null)

    fun saveToken(token: String, userId: Int) {
        prefs.edit().putString("token", token).putInt("user_id", userId).apply()
    }

    fun getUserId(): Int = prefs.getInt("user_id", 0)

    fun saveFcmToken(fcmToken: String) {
        devicePrefs.edit().putString("fcm_token", fcmToken).apply()
    }

    fun getFcmToken(): String? = devicePrefs.getString("fcm_token", null)

    fun isBiometricEnabled(): Boolean = prefs.getBoolean("biometric_enabled", false)

    fun setBiometricEnabled(enabled: Boolean, username: String? = null) {
        prefs.edit().apply {
            putBoolean("biometric_enabled", enabled)
            if (username != null) putString("biometric_username", username)
        }.apply()
    }
}
