/*
 * Selects tab 2, the Tickets entry in the bottom bar, when invoked.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowTabTwo(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 2
    }
}
