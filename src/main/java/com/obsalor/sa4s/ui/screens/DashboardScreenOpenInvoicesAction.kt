/*
 * Wraps the invoices navigation callback so that invoking this action just forwards to it.
 */
package com.obsalor.sa4s.ui.screens

private class DashboardScreenOpenInvoicesAction(
    private val onNavigateToInvoices: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigateToInvoices()
    }
}
