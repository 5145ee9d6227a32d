/*
 * Fills a lazy list with one invoice card per summary held in the shared invoice state, passing
 * the language and click handler on to each card.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.api.InvoiceSummary

internal class LazyInvoiceListBuilder(
    private val invoices: MutableState<List<InvoiceSummary>>,
    private val lang: String,
    private val onInvoiceClick: ((Int) -> Unit)?
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // The list is read once here, so the item count and every index lookup in the item lambda
        // use the same list.
        val list = invoices.value
        // Items are not keyed; every item gets the same (null) content type.
        listScope.items(list.size, null, ContentTypeLookup(NoKeyFunction, list)) { index ->
            InvoiceItemContent(list, index, lang, onInvoiceClick)
        }
    }
}
