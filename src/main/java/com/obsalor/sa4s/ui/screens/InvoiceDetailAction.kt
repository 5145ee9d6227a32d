/*
 * Closes the bottom sheet by clearing its flag, then passes the invoice id to the navigation
 * callback.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal fun InvoiceDetailAction(
    invoiceId: Int,
    showBottomSheet: MutableState<Boolean>,
    onNavigateToInvoiceDetail: (Int) -> Unit,
) {
    showBottomSheet.value = false
    onNavigateToInvoiceDetail(invoiceId)
}
