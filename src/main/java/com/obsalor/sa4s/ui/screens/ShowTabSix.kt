/*
 * Sets the selected tab to 6, an id the bottom bar has no item for.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowTabSix(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 6
    }
}
