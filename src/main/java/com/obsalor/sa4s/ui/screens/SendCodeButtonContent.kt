/*
 * While the shared loading flag is true, fills a button's row with a small white spinner,
 * otherwise with the localized send-code label.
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

class SendCodeButtonContent(
    private val lang: String,
    private val isLoading: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Because the flag is read during composition, the content swaps whenever the flag
        // changes.
        if (isLoading.value) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), Color.White)
        } else {
            Text(if (lang == "ar") "إرسال الكود" else "Send Code")
        }
    }
}
