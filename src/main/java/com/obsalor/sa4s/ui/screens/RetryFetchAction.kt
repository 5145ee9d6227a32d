/*
 * Wraps the arguments of fetchInvoiceDetails in a no-argument function object, so a retry handler
 * can run the fetch again with the same token, invoice id and state holders.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.api.InvoiceDetail

internal class RetryFetchAction(
    private val token: String,
    private val invoiceId: Int,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val invoice: MutableState<InvoiceDetail?>
) : () -> Unit {
    override fun invoke() {
        fetchInvoiceDetails(token, invoiceId, isLoading, error, invoice)
    }
}
