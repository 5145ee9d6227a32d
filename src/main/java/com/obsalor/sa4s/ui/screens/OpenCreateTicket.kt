/*
 * Switches to tab 2, the Tickets bar entry, and sets autoOpenCreateTicket true;
 * ResetAutoOpenCreateTicket later sets it false.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenCreateTicket(
    private val selectedTab: MutableState<Int>,
    private val autoOpenCreateTicket: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 2
        autoOpenCreateTicket.value = true
    }
}
