/*
 * Selects tab 1, the Services bar entry, and records the chosen service id in the pending state.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class PickService(
    private val selectedTab: MutableState<Int>,
    private val pendingServiceId: MutableState<Int?>
) : (Int) -> Unit {
    override fun invoke(serviceId: Int) {
        selectedTab.value = 1
        pendingServiceId.value = serviceId
    }
}
