/*
 * Selects tab 6 on invoke; no bottom-bar item has that id, so none highlights.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowTabSixAlt(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 6
    }
}
