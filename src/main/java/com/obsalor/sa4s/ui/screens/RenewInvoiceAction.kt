/*
 * Starts a renewal by turning on the renewing spinner flag. It then calls
 * InvoicesApi.createRenewalInvoice for the selected service and passes a RenewResultHandler as the
 * callback, which resets the flags and reports the outcome.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.api.InvoicesApi
import org.json.JSONObject

class RenewInvoiceAction(
    private val token: String,
    private val isRenewingState: MutableState<Boolean>,
    private val serviceToRenewState: MutableState<JSONObject?>,
    private val context: Context,
    private val lang: String,
    private val onNavigateToInvoice: (Int) -> Unit,
    private val showRenewConfirmState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isRenewingState.value = true
        // If no service is selected, or the service has no "serviceid" key, the id sent is 0.
        val serviceId = serviceToRenewState.value?.optInt("serviceid") ?: 0
        InvoicesApi.createRenewalInvoice(token, serviceId, RenewResultHandler(context, lang, onNavigateToInvoice, isRenewingState, showRenewConfirmState))
    }
}
