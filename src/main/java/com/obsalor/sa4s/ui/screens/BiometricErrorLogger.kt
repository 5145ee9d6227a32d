/*
 * Logs biometric prompt errors to Logcat under the "Biometric" tag; errorCode is ignored.
 */
package com.obsalor.sa4s.ui.screens

import android.util.Log

object BiometricErrorLogger : (Int, CharSequence) -> Unit {
    override fun invoke(errorCode: Int, err: CharSequence) {
        Log.e("Biometric", "Error: $err")
    }
}
