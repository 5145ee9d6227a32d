/*
 * Renders the invoice at index as an InvoiceItemCard.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obsalor.sa4s.data.api.InvoiceSummary

@Composable
internal fun LazyItemScope.InvoiceItemContent(
    items: List<InvoiceSummary>,
    index: Int,
    lang: String,
    onInvoiceClick: ((Int) -> Unit)?
) {
    // Index must be within items, or this throws.
    val summary = items[index]
    // A null click handler becomes a no-op, so the card always gets one.
    InvoiceItemCard(summary, lang, onInvoiceClick ?: {})
}
