/*
 * Runs once per process before any activity and initializes Firebase and TokenManager, so later
 * code can use both.
 */
package com.obsalor.sa4s

import android.app.Application
import android.util.Log
import com.google.firebase.FirebaseApp
import com.obsalor.sa4s.utils.TokenManager

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()

        FirebaseApp.initializeApp(this)
        Log.d("MyApp", "✅ Firebase initialized")

        TokenManager.init(this)
        Log.d("MyApp", "✅ TokenManager initialized")
    }
}
