/*
 * Text-change callback that overwrites the title state with each new value.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class TitleChangeHandler(
    private val title: MutableState<String>
) : (String) -> Unit {
    override fun invoke(newTitle: String) {
        title.value = newTitle
    }
}
