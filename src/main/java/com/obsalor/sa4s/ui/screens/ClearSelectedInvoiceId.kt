/*
 * Resets the selected invoice id state to null, leaving Compose readers with no invoice chosen.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearSelectedInvoiceId(
    private val selectedInvoiceId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        selectedInvoiceId.value = null
    }
}
