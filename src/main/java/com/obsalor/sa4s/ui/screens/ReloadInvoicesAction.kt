package com.obsalor.sa4s.ui.screens

/**
 * Bundles a reload of invoices into a no-argument callback that can be passed wherever a retry or
 * refresh action is expected.
 */
internal class ReloadInvoicesAction(
    private val token: String,
    private val invoices: androidx.compose.runtime.MutableState<List<com.obsalor.sa4s.data.api.InvoiceSummary>>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val isRefreshing: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    /**
     * Each call reruns loadInvoices with the same token and the same state holders it was built
     * with.
     */
    override fun invoke() = loadInvoices(token, invoices, error, isLoading, isRefreshing)
}
