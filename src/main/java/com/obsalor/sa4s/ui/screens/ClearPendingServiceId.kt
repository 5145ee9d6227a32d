/*
 * Invoked with no arguments, sets the shared pending service id state to null.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearPendingServiceId(
    private val pendingServiceId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        pendingServiceId.value = null
    }
}
