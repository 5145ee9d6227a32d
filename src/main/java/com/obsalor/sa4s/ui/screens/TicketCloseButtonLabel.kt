/*
 * Builds the close button's row content from lang and the shared isClosing flag. The lambda reads
 * isClosing.value while composing, so whenever that flag changes Compose redraws the button and
 * swaps between the label and the spinner.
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

// Shows a spinner in place of the label while the close request runs.
private fun ticketCloseButtonLabel(lang: String, isClosing: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    if (isClosing.value) {
        // A white 20dp spinner takes the place of the text for as long as isClosing stays true.
        CircularProgressIndicator(Modifier.size(20.dp), color = Color.White)
    } else {
        // Any lang other than "ar" falls back to English.
        Text(if (lang == "ar") "تأكيد الإغلاق" else "Close")
    }
}
