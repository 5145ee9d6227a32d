/*
 * Zero-argument callback that does nothing, for slots requiring an action.
 */
package com.obsalor.sa4s.ui.screens

private object DashboardScreenNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
