/*
 * Turns the transaction held in pendingDisputeItem into a prefilled dispute ticket and passes it
 * to the create-ticket navigation callback. When invoked, it reads the pending item, closes the
 * confirmation dialog and the bottom sheet by writing false into their shared states, and then
 * reads fields from the JSON with fallbacks. From those fields it builds a localized title and
 * message body. The small helpers below only read or write the shared MutableState values. If no
 * item is pending, the action returns before changing any state.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

private class DashboardScreenSubmitDisputeAction(
    private val lang: String,
    private val onNavigateToCreateTicket: (serviceId: Int, title: String, message: String) -> Unit,
    private val pendingDisputeItem: MutableState<JSONObject?>,
    private val showDisputeConfirmation: MutableState<Boolean>,
    private val showBottomSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Returning before the two writes below keeps the dialog and the sheet open when nothing
        // is pending.
        val item = readPendingDisputeItem(pendingDisputeItem) ?: return
        writeShowDisputeConfirmation(showDisputeConfirmation, false)
        writeShowBottomSheet(showBottomSheet, false)

        // Missing keys fall back to placeholders, so the message always renders; a missing amount
        // prints as 0.0.
        val balanceId = item.optString("balance_id", "0")
        val desc = item.optString("balance_note", "-")
        val amt = item.optDouble("balance_value", 0.0)
        val oldBal = item.optString("balance_old", "-")
        val newBal = item.optString("balance_new", "-")

        // Timestamp is in seconds
        val ts = item.optLong("balance_date_add", 0L)
        // Seconds are multiplied by 1000 because Date expects milliseconds; a timestamp of zero or
        // below prints "-" instead of a date.
        val dateStr = if (ts > 0) SimpleDateFormat(
            "yyyy/MM/dd | hh:mm a", Locale.getDefault()
        ).format(Date(ts * 1000)) else "-"

        // Removes every occurrence of "null" in the name, so a literal null gives an empty string
        // and leaves that line of the message blank.
        val serviceName = item.optString("service_name", "").replace("null", "")

        // trimIndent strips the shared leading indentation but keeps the inner blank lines.
        val details = if (lang == "ar") {
            """
                            بناءً على تفاصيل العملية المذكورة أدناه، أود الاعتراض للأسباب التالية:
                            
                            (اكتب سبب اعتراضك هنا)
                            
                            --------------------------
                            ⚠️ بيانات العملية التلقائية
                            رقم العملية: #$balanceId
                            البيان: $desc
                            ${if (serviceName.isNotEmpty()) "الخدمة: $serviceName" else ""}
                            القيمة: $amt SAR
                            التاريخ: $dateStr
                            الرصيد السابق: $oldBal SAR
                            الرصيد الجديد: $newBal SAR
                            --------------------------
                            """.trimIndent()
        } else {
            """
                            Based on the transaction details below, I would like to file a dispute for the following reasons:
                            
                            (Write your reason here)
                            
                            --------------------------
                            ⚠️ Automatic Transaction Data
                            Transaction ID: #$balanceId
                            Description: $desc
                            ${if (serviceName.isNotEmpty()) "Service: $serviceName" else ""}
                            Amount: $amt SAR
                            Date: $dateStr
                            Old Balance: $oldBal SAR
                            New Balance: $newBal SAR
                            --------------------------
                            """.trimIndent()
        }

        val title =
            if (lang == "ar") "اعتراض مالي: #$balanceId" else "Financial Dispute: #$balanceId"
        // 2 is passed as the service id, with the prefilled title and message.
        onNavigateToCreateTicket(2, title, details)
    }
}

internal fun readPendingDisputeItem(pendingDisputeItem: MutableState<JSONObject?>): JSONObject? = pendingDisputeItem.value

internal fun writeShowDisputeConfirmation(showDisputeConfirmation: MutableState<Boolean>, value: Boolean) {
    showDisputeConfirmation.value = value
}

internal fun writeShowBottomSheet(showBottomSheet: MutableState<Boolean>, value: Boolean) {
    showBottomSheet.value = value
}
