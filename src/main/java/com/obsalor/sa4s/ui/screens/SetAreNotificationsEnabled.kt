/*
 * Stores whatever Boolean it receives in the shared notifications-enabled state; it does not
 * toggle the current value.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class SetAreNotificationsEnabled(
    private val areNotificationsEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        areNotificationsEnabled.value = enabled
    }
}
