/*
 * Sets the selected tab to 3, which no bottom-bar item uses, so none is highlighted.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowTabThree(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 3
    }
}
