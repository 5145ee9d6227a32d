/*
 * Handles a tap on a service's renew button. If unpaid invoices exist, it only shows a long
 * warning toast. Otherwise it records the tapped service and opens the confirmation.
 * RenewInvoiceAction later reads the service id from that recorded service.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import org.json.JSONObject

class RenewButtonOnClick(
    private val context: Context,
    private val lang: String,
    private val filteredServices: List<JSONObject>,
    private val index: Int,
    private val hasUnpaidInvoicesState: MutableState<Boolean>,
    private val serviceToRenewState: MutableState<JSONObject?>,
    private val showRenewConfirmState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (hasUnpaidInvoicesState.value) {
            Toast.makeText(
                context,
                if (lang == "ar") "⚠️ لا يمكن التجديد لوجود فواتير غير مدفوعة. يرجى السداد أولاً." else "⚠️ Cannot renew while you have unpaid invoices. Please pay them first.",
                Toast.LENGTH_LONG
            ).show()
        } else {
            // The index is resolved against filteredServices when the button is tapped, and the
            // service is stored before the confirmation flag is raised.
            serviceToRenewState.value = filteredServices[index]
            showRenewConfirmState.value = true
        }
    }
}
