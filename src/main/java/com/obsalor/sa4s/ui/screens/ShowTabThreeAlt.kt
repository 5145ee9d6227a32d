/*
 * Selects tab 3 when invoked; none of the bar entries carries id 3.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowTabThreeAlt(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 3
    }
}
