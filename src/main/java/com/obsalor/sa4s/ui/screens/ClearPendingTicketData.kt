/*
 * Sets the shared pending ticket triple to null, so readers of that state recompose seeing none.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearPendingTicketData(
    private val pendingTicketData: MutableState<Triple<Int, String, String>?>
) : () -> Unit {
    override fun invoke() {
        pendingTicketData.value = null
    }
}
