/*
 * Receives the outcome of the renewal invoice request. Both flags are cleared on every outcome. On
 * success with an invoice id, it shows a toast and navigates to that invoice. Otherwise it shows a
 * toast with the error.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class RenewResultHandler(
    private val context: Context,
    private val lang: String,
    private val onNavigateToInvoice: (Int) -> Unit,
    private val isRenewingState: MutableState<Boolean>,
    private val showRenewConfirmState: MutableState<Boolean>
) : (Boolean, String?, Int?) -> Unit {
    override fun invoke(success: Boolean, error: String?, invoiceId: Int?) {
        isRenewingState.value = false
        showRenewConfirmState.value = false
        // A success value of true with a null invoiceId still goes to the failure branch. If error
        // is null, the failure toast uses the localized fallback text.
        if (success && invoiceId != null) {
            Toast.makeText(
                context,
                if (lang == "ar") "✅ تم إنشاء فاتورة التجديد بنجاح!" else "✅ Renewal invoice created successfully!",
                Toast.LENGTH_LONG
            ).show()
            onNavigateToInvoice(invoiceId)
        } else {
            Toast.makeText(
                context,
                error ?: if (lang == "ar") "❌ فشل إنشاء الفاتورة" else "❌ Failed to create invoice",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
