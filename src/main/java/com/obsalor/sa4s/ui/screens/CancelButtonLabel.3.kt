package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class CancelButtonLabel(
    private val lang: String
) {
    @Composable
    operator fun RowScope.invoke() {
        // Any lang value other than "ar" shows English.
        Text(
            if (lang == "ar") "إلغاء" else "Cancel",
            color = Color.Gray
        )
    }
}
