/*
 * Draws a pay button's label as a centered row. While a payment or balance check is running, it
 * shows a white spinner with a status text; otherwise it shows a payment icon with a Pay or
 * Insufficient label. It reads two shared MutableState flags during composition, so writing either
 * flag recomposes the button into the matching state. canPay only matters when neither flag is
 * set.
 */
package com.obsalor.sa4s.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class PayButtonContent(
    private val lang: String,
    private val canPay: Boolean,
    private val isProcessing: MutableState<Boolean>,
    private val isCheckingBalance: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Either flag alone switches the button to the busy view. If both are true, the
            // processing text wins because the when below checks it first.
            if (isProcessing.value || isCheckingBalance.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
                Spacer(Modifier.width(8.dp))
                // maxLines 1, no soft wrap and ellipsis overflow keep the busy label on a single
                // line inside the button's width.
                Text(
                    text = when {
                        isProcessing.value -> if (lang == "ar") "جاري السداد..." else "Processing..."
                        else -> if (lang == "ar") "جاري التحقق..." else "Checking..."
                    },
                    fontSize = 12.sp,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis
                )
            } else {
                // A null contentDescription leaves this icon without an accessibility label, so
                // the text beside it carries the meaning.
                Icon(
                    Icons.Default.Payment,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = when {
                        // When canPay is false, only the label changes to Insufficient; the
                        // payment icon above still shows.
                        !canPay ->
                            if (lang == "ar") "رصيد غير كافٍ" else "Insufficient"

                        else ->
                            if (lang == "ar") "سداد" else "Pay"
                    },
                    fontSize = 13.sp,
                    maxLines = 1
                )
            }
        }
    }
}
