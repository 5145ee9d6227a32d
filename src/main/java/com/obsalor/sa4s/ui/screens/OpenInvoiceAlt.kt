/*
 * Records the invoice id in the shared selection, then moves to tab 6, which has no bar entry.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenInvoiceAlt(
    private val selectedInvoiceId: MutableState<Int?>,
    private val selectedTab: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(invoiceId: Int) {
        selectedInvoiceId.value = invoiceId
        selectedTab.value = 6
    }
}
