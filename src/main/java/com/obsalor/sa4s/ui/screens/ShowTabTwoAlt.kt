/*
 * Sets the selected tab to 2, which highlights the bar's Tickets item.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowTabTwoAlt(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 2
    }
}
