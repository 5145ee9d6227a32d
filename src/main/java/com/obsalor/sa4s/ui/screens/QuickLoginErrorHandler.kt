/*
 * Prompt error callback: shows a localized toast with the message, ignores errorCode and changes
 * no stored or UI state.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast

internal class QuickLoginErrorHandler(private val context: Context, private val lang: String) : (Int, CharSequence) -> Unit {
    override fun invoke(errorCode: Int, msg: CharSequence) {
        Toast.makeText(context, "${if (lang == "ar") "فشل التفعيل:" else "Activation failed:"} $msg", Toast.LENGTH_SHORT).show()
    }
}
