/*
 * Each call reruns loadInvoices with the same token and state holders, so it can be passed
 * wherever a no-argument callback is expected.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.api.InvoiceSummary

internal class ReloadInvoicesAction(
    private val token: String,
    private val invoices: MutableState<List<InvoiceSummary>>,
    private val error: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val isRefreshing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = loadInvoices(token, invoices, error, isLoading, isRefreshing)
}
