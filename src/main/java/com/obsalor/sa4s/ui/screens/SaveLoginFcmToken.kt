/*
 * Passes the login result's token, the FCM token and the app version to AuthApi.saveFcmToken; call
 * it from a coroutine.
 */
package com.obsalor.sa4s.ui.screens

import com.obsalor.sa4s.data.api.AuthApi
import com.obsalor.sa4s.data.api.LoginResult

suspend fun saveLoginFcmToken(
    loginResult: LoginResult,
    fcmToken: String,
    appVersion: String
) {
    AuthApi.saveFcmToken(loginResult.token, fcmToken, appVersion)
}
