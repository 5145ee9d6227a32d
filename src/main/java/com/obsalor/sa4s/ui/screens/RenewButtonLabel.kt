/*
 * Draws the content of the renewal confirm button: a small white progress spinner while a renewal
 * request is running, otherwise a text label. The label is Arabic only when lang is exactly "ar",
 * and English for any other value.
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

class RenewButtonLabel(
    private val lang: String,
    private val isRenewingState: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // RenewInvoiceAction sets this flag to true and RenewResultHandler sets it back to false,
        // so reading it here swaps the label for the spinner during the request.
        if (isRenewingState.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(if (lang == "ar") "تأكيد التجديد" else "Confirm Renewal")
        }
    }
}
