/*
 * A callback that closes a bottom sheet by clearing its shared visibility flag.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

private class SheetDismiss(private val showBottomSheet: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        showBottomSheet.value = false
    }
}
