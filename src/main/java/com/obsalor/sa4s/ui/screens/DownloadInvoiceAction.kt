/*
 * Shows a download icon button for one invoice. When tapped, it passes the stored token, id,
 * language and context, plus the invoice code, to downloadInvoicePdf.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.api.InvoiceDetail

internal class DownloadInvoiceAction(
    private val invoice: MutableState<InvoiceDetail?>,
    private val token: String,
    private val invoiceId: Int,
    private val lang: String,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        IconButton(
            onClick = {
                val code = readInvoice(invoice)?.code ?: ""
                downloadInvoicePdf(
                    token,
                    invoiceId,
                    lang,
                    context,
                    code,
                )
            },
            content = {
                Icon(imageVector = Icons.Default.Download, contentDescription = null)
            },
        )
    }
}

private fun readInvoice(
    state: MutableState<InvoiceDetail?>,
): InvoiceDetail? = state.value
