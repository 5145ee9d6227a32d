/*
 * Stores the chosen invoice id in the shared selectedInvoiceId state, replacing any earlier
 * choice.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectInvoiceIdAction(
    private val selectedInvoiceId: MutableState<Int?>
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        selectedInvoiceId.value = id
    }
}
