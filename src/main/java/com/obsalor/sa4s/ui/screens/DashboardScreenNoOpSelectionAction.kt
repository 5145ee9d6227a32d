/*
 * Ignores the selected Int id passed to it and returns Unit.
 */
package com.obsalor.sa4s.ui.screens

private object DashboardScreenNoOpSelectionAction : (Int) -> Unit {
    override fun invoke(selectedId: Int) = Unit
}
