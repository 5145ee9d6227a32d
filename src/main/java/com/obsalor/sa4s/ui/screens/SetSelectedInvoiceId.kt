/*
 * Stores the given invoice id without changing the tab, unlike OpenInvoice, which also selects tab
 * 6.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class SetSelectedInvoiceId(
    private val selectedInvoiceId: MutableState<Int?>
) : (Int) -> Unit {
    override fun invoke(invoiceId: Int) {
        selectedInvoiceId.value = invoiceId
    }
}
