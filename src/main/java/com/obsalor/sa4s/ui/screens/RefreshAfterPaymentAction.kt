/*
 * Post-payment callback that forwards its captured scope, token, context, language and shared
 * notification, balance, loading, refresh-key and error states unchanged to refreshAfterPayment.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.models.NotificationItemData
import kotlinx.coroutines.CoroutineScope

internal class RefreshAfterPaymentAction(
    private val scope: CoroutineScope,
    private val token: String,
    private val context: Context,
    private val lang: String,
    private val isLoading: MutableState<Boolean>,
    private val notifications: MutableState<List<NotificationItemData>?>,
    private val isBalanceLoading: MutableState<Boolean>,
    private val userBalance: MutableState<Double>,
    private val refreshKey: MutableState<Int>,
    private val error: MutableState<String?>
) : () -> Unit {
    /**
     * The argument order must match refreshAfterPayment; isLoading and isBalanceLoading share a
     * type, so swapping them would still compile.
     */
    override fun invoke() = refreshAfterPayment(scope, token, context, lang, isLoading, notifications, isBalanceLoading, userBalance, refreshKey, error)
}
