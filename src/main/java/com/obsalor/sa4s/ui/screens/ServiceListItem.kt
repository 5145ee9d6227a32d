/*
 * Renders one row of a lazy service list by passing the service at the given index to
 * ServiceCardEnhanced. It also passes two click handlers built for that same index. The renew
 * handler shares the caller's unpaid-invoice, selected-service and confirmation states, so a tap
 * in any row updates the single screen-level confirmation state.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

class ServiceListItem(
    private val filteredServices: List<JSONObject>,
    private val lang: String,
    private val onViewService: (JSONObject) -> Unit,
    private val context: Context,
    private val hasUnpaidInvoicesState: MutableState<Boolean>,
    private val serviceToRenewState: MutableState<JSONObject?>,
    private val showRenewConfirmState: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        ServiceCardEnhanced(
            filteredServices[index],
            lang,
            ViewServiceAction(onViewService, filteredServices, index),
            RenewButtonOnClick(
                context = context,
                lang = lang,
                filteredServices = filteredServices,
                index = index,
                hasUnpaidInvoicesState = hasUnpaidInvoicesState,
                serviceToRenewState = serviceToRenewState,
                showRenewConfirmState = showRenewConfirmState
            )
        )
    }
}
