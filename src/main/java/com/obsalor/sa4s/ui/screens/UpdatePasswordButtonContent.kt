/*
 * Shows a small white spinner while the shared loading flag is true, and otherwise shows the
 * localized update-password label.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class UpdatePasswordButtonContent(
    private val lang: String,
    private val isLoading: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The flag is read during composition, so this redraws as soon as a request starts or
        // finishes.
        if (isLoading.value) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), Color.White)
        } else {
            Text(if (lang == "ar") "تحديث كلمة المرور" else "Update Password")
        }
    }
}
