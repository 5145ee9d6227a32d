package com.obsalor.sa4s.data.api

/** Service actions; results arrive on the main thread, as InvoicesApi posts them there. */
object ServiceActionsApi {
    interface ActionCallback {
        fun onSuccess(message: String, invoiceId: Int)
        fun onError(message: String)
    }

    /** Asks for a renewal invoice (paylink_api.php, action=create_renewal); invoiceId is 0 when none is sent. */
    fun requestRenewal(token: String, serviceId: Int, callback: ActionCallback) {
        InvoicesApi.createRenewalInvoice(token, serviceId) { success, message, invoiceId ->
            if (success) callback.onSuccess(message ?: "", invoiceId ?: 0) else callback.onError(message ?: "Error")
        }
    }
}
