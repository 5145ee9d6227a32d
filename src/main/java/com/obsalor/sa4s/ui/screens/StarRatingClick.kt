/*
 * Click handler that, when invoked, writes its fixed star index into the shared rating state.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

class StarRatingClick(
    private val starIndex: Int, private val ratingState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        ratingState.value = starIndex
    }
}
