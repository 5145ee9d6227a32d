/*
 * Draws a badge's text from a string the caller has already formatted, in 10sp bold and tinted
 * with badgeColor.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.Modifier

private class RemainingBadgeText(
    private val remainingText: String,
    private val badgeColor: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The 8dp side padding and 2dp top and bottom padding make the label much wider than it is
        // tall.
        Text(
            remainingText,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = badgeColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
