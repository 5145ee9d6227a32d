/*
 * Supplies button row content as a composable function object: a wallet icon, an 8 dp gap, then
 * bold 16 sp text picked by language.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Label content for the Confirm & Recharge Now button.
 */
internal class RechargeBalanceConfirmLabel(
    private val lang: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // A null content description marks the icon as decorative for accessibility.
        Icon(Icons.Default.Wallet, null)
        Spacer(Modifier.width(8.dp))
        // Only an exact "ar" selects Arabic; other codes, such as "AR", show English.
        Text(
            text = if(lang == "ar") "تأكيد وشحن الآن" else "Confirm & Recharge Now",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
