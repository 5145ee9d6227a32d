/*
 * Supplies the inner row of the submit button. It shows a spinner while work is pending, and
 * otherwise an icon and a label.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SubmitButtonContent(
    private val lang: String,
    private val isLoading: MutableState<Boolean>,
    private val isCheckingSupport: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Either flag shows the spinner, so the button also looks busy while support services are
        // still being checked. LinkedSupportContent's progress bar reads that same
        // isCheckingSupport flag.
        if (isLoading.value || isCheckingSupport.value) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White, strokeWidth = 3.dp)
        } else {
            // The icon has no content description of its own; the Text beside it names the action.
            Icon(imageVector = Icons.Default.Send, contentDescription = null)
            Spacer(modifier = Modifier.width(12.dp))
            // The label is in Arabic only when lang is exactly "ar". Any other value gives
            // English.
            Text(
                text = if (lang == "ar") "إرسال الطلب الآن" else "Submit Request Now",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
