package com.obsalor.sa4s.ui.screens

internal class LazyInvoiceListBuilder(
    private val invoices: androidx.compose.runtime.MutableState<List<com.obsalor.sa4s.data.api.InvoiceSummary>>,
    private val lang: String,
    private val onInvoiceClick: ((Int) -> Unit)?
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(listScope: androidx.compose.foundation.lazy.LazyListScope) {
        // Reads the list once so the count and every item lambda index the same snapshot, even if
        // the state changes mid-composition.
        val list = invoices.value
        // Items are not keyed; every item gets the same (null) content type.
        listScope.items(list.size, null, ContentTypeLookup(NoKeyFunction, list)) { index ->
            InvoiceItemContent(list, index, lang, onInvoiceClick)
        }
    }
}
