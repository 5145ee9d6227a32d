/*
 * Callback that takes an Int id, ignores it and does nothing.
 */
package com.obsalor.sa4s.ui.screens

private object DashboardScreenNoOpIndexAction : (Int) -> Unit {
    override fun invoke(selectedId: Int) = Unit
}
