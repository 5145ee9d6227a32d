/*
 * Draws the red close button in a top bar row. It appears only when the ticket is open and loading
 * has finished. Tapping it runs ShowCloseDialogAction on showCloseDialog instead of closing the
 * ticket directly. While isClosing is true, the button stays visible but disabled, so it cannot
 * start a second close.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

private class TopBarCloseButton(
    private val isTicketOpen: Boolean,
    private val isLoading: MutableState<Boolean>,
    private val isClosing: MutableState<Boolean>,
    private val showCloseDialog: MutableState<Boolean>,
    private val lang: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        rowScope: RowScope,
    ) {
        if (isTicketOpen && !isLoading.value) {
        Button(
            modifier = Modifier.padding(end = 8.dp),
            onClick = remember { ShowCloseDialogAction(showCloseDialog) },
            enabled = !isClosing.value,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFE53935),
                contentColor = Color.White,
            ),
            shape = RoundedCornerShape(20.dp),
        ) {
            // Button content runs in RowScope, and that scope is passed on to CloseLabel.
            CloseLabel(lang)(this)
        }
        }
    }
}
