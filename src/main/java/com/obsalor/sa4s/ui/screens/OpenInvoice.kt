/*
 * Stores the given invoice id, then selects tab 6, an id no bottom-bar item carries.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenInvoice(
    private val selectedInvoiceId: MutableState<Int?>,
    private val selectedTab: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(invoiceId: Int) {
        selectedInvoiceId.value = invoiceId
        selectedTab.value = 6
    }
}
