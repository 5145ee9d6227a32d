/*
 * Binds a fixed amount to a callback as a zero-argument function.
 */
package com.obsalor.sa4s.ui.screens

internal class RechargeBalanceConfirmAction(
    private val onConfirm: (Double) -> Unit,
    private val finalAmount: Double
) : () -> Unit {
    override fun invoke() {
        onConfirm(finalAmount)
    }
}
