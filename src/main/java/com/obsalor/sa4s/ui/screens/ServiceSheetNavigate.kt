/*
 * A callback that closes the bottom sheet and then navigates to the detail screen for the service
 * id it captured.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

private class ServiceSheetNavigate(
    private val onNavigateToServiceDetail: (Int) -> Unit,
    private val serviceId: Int,
    private val showBottomSheet: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showBottomSheet.value = false
        onNavigateToServiceDetail(serviceId)
    }
}
