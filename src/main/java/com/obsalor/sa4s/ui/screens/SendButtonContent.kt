/*
 * Draws the send button's row content, switching between a busy layout and an idle layout
 * according to a shared sending flag.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.SendButtonContent(lang: String, isSendingState: MutableState<Boolean>) {
    // Reading the flag during composition subscribes to it, so setting it to true or false swaps
    // the layouts below.
    if (isSendingState.value) {
        // While the flag stays true, a white spinner takes the place of the send icon.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White
        )
        Spacer(Modifier.width(8.dp))
        Text(if (lang == "ar") "جاري الإرسال..." else "Sending...")
    } else {
        // No content description, since the text that follows names the action.
        Icon(Icons.Default.Send, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(if (lang == "ar") "إرسال" else "Send")
    }
}
