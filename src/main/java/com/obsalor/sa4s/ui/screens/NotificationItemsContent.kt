/*
 * Serves as the per-index content of a lazy notifications list: it looks up one notification and
 * renders a NotificationCardItem with handlers built from screen states that every card shares.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.obsalor.sa4s.data.models.NotificationItemData
import com.obsalor.sa4s.ui.components.NotificationCardItem
import kotlinx.coroutines.CoroutineScope

// Renders one notification card of the notifications list
internal class NotificationItemsContent(private val items: List<NotificationItemData>, private val lang: String, private val token: String, private val userBalance: MutableState<Double>, private val scope: CoroutineScope, private val isLoading: MutableState<Boolean>, private val error: MutableState<String?>, private val notifications: MutableState<List<NotificationItemData>?>, private val context: Context, private val isBalanceLoading: MutableState<Boolean>, private val refreshKey: MutableState<Int>, private val selectedInvoiceId: MutableState<Int?>, private val selectedTicketId: MutableState<Int?>, private val notificationToDelete: MutableState<NotificationItemData?>, private val showDeleteDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val notification = items[index]
        // The two select actions capture only state holders, so remember keeps one instance across
        // recompositions, while the other actions capture this notification and are rebuilt each
        // time; reading userBalance.value here makes the card recompose when the balance changes.
        NotificationCardItem(notification, lang, token, userBalance.value, MarkAsReadAction(scope, token, notification, isLoading, error, notifications), RefreshAfterPaymentAction(scope, token, context, lang, isLoading, notifications, isBalanceLoading, userBalance, refreshKey, error), remember { SelectInvoiceIdAction(selectedInvoiceId) }, remember { SelectTicketIdAction(selectedTicketId) }, DeleteNotificationAction(notification, context, lang, notificationToDelete, showDeleteDialog))
    }
}
