/*
 * Wraps the backend's notification and invoice-payment endpoints as suspend functions. Each
 * function builds one OkHttp request, runs it synchronously with execute() on Dispatchers.IO, and
 * parses the JSON reply with org.json. A call counts as successful only when the reply's status
 * field equals "success". Exceptions raised while sending or parsing are caught and turned into an
 * empty list, false, or a failed PaymentResult. Apart from the derived base URL and the shared
 * ApiService.client, no state is kept between calls. loadNotifications also fills an invoice
 * amount from the message text through extractAmountFromText.
 */
package com.obsalor.sa4s.data.api

import com.obsalor.sa4s.BuildConfig
import android.util.Log
import com.obsalor.sa4s.data.models.InvoiceArticle
import com.obsalor.sa4s.data.models.NotificationItemData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object NotificationsApi {
    private const val TAG = "NotificationsAPI"
    /**
     * Drops a trailing "/api" because every path below starts with "/api/", so the segment does
     * not appear twice; a base without that suffix is used unchanged.
     */
    private val BASE_URL = BuildConfig.BASE_URL.removeSuffix("/api")

    /**
     * Outcome of payInvoice. The balance fields and invoiceDetails are null when the reply lacks
     * those keys, and the catch path fills in only success=false and the exception message.
     */
    data class PaymentResult(
        val success: Boolean,
        val message: String?,
        val oldBalance: Double?,
        val newBalance: Double?,
        val invoiceDetails: List<InvoiceArticle>?
    )

    suspend fun loadNotifications(token: String, filter: String): List<NotificationItemData> = withContext(Dispatchers.IO) {
        // The cb parameter carries the current time in milliseconds, so each URL is different;
        // together with the no-cache header, this keeps a cache from returning an older list.
        val url = "$BASE_URL/api/get_notifications.php?token=$token&filter=$filter&cb=${System.currentTimeMillis()}"
        val req = Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .build()

        try {
            val resp = ApiService.client.newCall(req).execute()
            // A missing body becomes "{}", whose empty status fails the check below and yields an
            // empty list instead of an exception.
            val raw = resp.body?.string() ?: "{}"
            Log.d(TAG, "Response: $raw")
            val json = JSONObject(raw)
            // Any status other than exactly "success", including a missing one, returns an empty
            // list, so callers cannot tell a server error from having no notifications.
            if (json.optString("status") != "success") {
                Log.e(TAG, "API Error: ${json.optString("message", "unknown_error")}")
                return@withContext emptyList()
            }

            val data = json.optJSONArray("data")
            val result = mutableListOf<NotificationItemData>()

            if (data != null) {
                for (i in 0 until data.length()) {
                    // This per-item catch drops only a malformed entry, such as a non-object at
                    // index 3, and keeps parsing the entries after it.
                    try {
                        val item = data.getJSONObject(i)
                        val type = item.optString("type", "general")
                        val message = item.optString("message", "")

                        // is_read counts as read only when it is exactly 1. link becomes null when
                        // absent or empty. amount is parsed from the message only for type
                        // "invoice" and is null otherwise.
                        result.add(NotificationItemData(
                            id = item.optInt("id", 0),
                            title = item.optString("title", ""),
                            message = message,
                            type = type,
                            dateRaw = item.optString("date", ""),
                            isRead = item.optInt("is_read", 0) == 1,
                            link = item.optString("link", null).takeIf { !it.isNullOrEmpty() },
                            status = item.optString("status", null),
                            amount = if (type == "invoice") extractAmountFromText(message) else null
                        ))
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing item $i: ${e.message}")
                    }
                }
            }
            return@withContext result
        } catch (e: Exception) {
            // Network failures, non-JSON bodies and any other exception all end here and also give
            // an empty list.
            Log.e(TAG, "Network Error: ${e.message}")
            return@withContext emptyList()
        }
    }

    /**
     * Posts the id as form data. Returns true only for a JSON reply with status "success", and
     * false for any other reply, an unparsable body or a failed call.
     */
    suspend fun deleteNotification(token: String, notificationId: Int): Boolean = withContext(Dispatchers.IO) {
        val form = FormBody.Builder()
            .add("token", token)
            .add("notification_id", notificationId.toString())
            .build()

        val req = Request.Builder()
            .url("$BASE_URL/api/delete_notification.php")
            .post(form)
            .build()

        try {
            val resp = ApiService.client.newCall(req).execute()
            val raw = resp.body?.string() ?: "{}"
            val json = JSONObject(raw)
            return@withContext json.optString("status") == "success"
        } catch (e: Exception) {
            return@withContext false
        }
    }

    /**
     * Same reply handling as deleteNotification; the delete_all flag is sent with the token.
     */
    suspend fun deleteAllNotifications(token: String): Boolean = withContext(Dispatchers.IO) {
        val form = FormBody.Builder()
            .add("token", token)
            .add("delete_all", "true")
            .build()

        val req = Request.Builder()
            .url("$BASE_URL/api/delete_all_notifications.php")
            .post(form)
            .build()

        try {
            val resp = ApiService.client.newCall(req).execute()
            val raw = resp.body?.string() ?: "{}"
            val json = JSONObject(raw)
            return@withContext json.optString("status") == "success"
        } catch (e: Exception) {
            return@withContext false
        }
    }

    /**
     * Same reply handling as deleteNotification; the delete_read flag is sent with the token.
     */
    suspend fun deleteReadNotifications(token: String): Boolean = withContext(Dispatchers.IO) {
        val form = FormBody.Builder()
            .add("token", token)
            .add("delete_read", "true")
            .build()

        val req = Request.Builder()
            .url("$BASE_URL/api/delete_read_notifications.php")
            .post(form)
            .build()

        try {
            val resp = ApiService.client.newCall(req).execute()
            val raw = resp.body?.string() ?: "{}"
            val json = JSONObject(raw)
            return@withContext json.optString("status") == "success"
        } catch (e: Exception) {
            return@withContext false
        }
    }

    suspend fun saveNotificationToServer(
        token: String,
        title: String,
        message: String,
        type: String = "general",
        link: String? = null
    ): Boolean = withContext(Dispatchers.IO) {
        // A null link is sent as an empty string, because FormBody.Builder.add accepts only
        // non-null values.
        val form = FormBody.Builder()
            .add("token", token)
            .add("title", title)
            .add("message", message)
            .add("type", type)
            .add("link", link ?: "")
            .build()

        val req = Request.Builder()
            .url("$BASE_URL/api/save_notification.php")
            .addHeader("Cache-Control", "no-cache")
            .post(form)
            .build()

        try {
            val resp = ApiService.client.newCall(req).execute()
            val raw = resp.body?.string() ?: "{}"
            val json = JSONObject(raw)
            Log.d(TAG, "Save notification response: $raw")
            return@withContext json.optString("status") == "success"
        } catch (e: Exception) {
            Log.e(TAG, "Error saving notification: ${e.message}")
            return@withContext false
        }
    }

    /**
     * Unlike the delete calls, this adds a no-cache header; the returned boolean follows the same
     * status rule.
     */
    suspend fun markAsRead(token: String, id: Int): Boolean = withContext(Dispatchers.IO) {
        val form = FormBody.Builder()
            .add("token", token)
            .add("notification_id", id.toString())
            .build() 
        val req = Request.Builder()
            .url("$BASE_URL/api/mark_notification_read.php")
            .addHeader("Cache-Control", "no-cache")
            .post(form)
            .build()

        try {
            val resp = ApiService.client.newCall(req).execute()
            val raw = resp.body?.string() ?: "{}"
            val json = JSONObject(raw)
            return@withContext json.optString("status") == "success"
        } catch (e: Exception) {
            return@withContext false
        }
    }

    /**
     * The token, invoice id and payment method are sent twice: in the JSON body and again in the
     * query string.
     */
    suspend fun payInvoice(token: String, invoiceId: Int): PaymentResult = withContext(Dispatchers.IO) {
        val body = JSONObject().apply {
            put("token", token)
            put("invoice_id", invoiceId)
            put("payment_method", "balance")
            put("action", "pay")
        }

        val media = "application/json; charset=utf-8".toMediaType()
        val payBody = body.toString().toRequestBody(media)
        val url = "$BASE_URL/api/paylink_api.php?action=pay&invoice_id=$invoiceId&token=$token&payment_method=balance"
        val req = Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .post(payBody)
            .build()

        try {
            val resp = ApiService.client.newCall(req).execute()
            val raw = resp.body?.string() ?: "{}"
            val json = JSONObject(raw)
            // success requires status to be exactly "success". message falls back to an empty
            // string, so on this path it is never null.
            val success = json.optString("status") == "success"
            val message = json.optString("message", "")

            // has() decides between a number and null. A key that is present but not numeric gives
            // NaN from optDouble, not null.
            val oldBalance = if (json.has("old_balance")) json.optDouble("old_balance") else null
            val newBalance = if (json.has("new_balance")) json.optDouble("new_balance") else null
            val details = if (json.has("invoice_details")) json.optJSONArray("invoice_details") else null
            val mappedDetails = details?.let {
                val list = mutableListOf<InvoiceArticle>()
                for (i in 0 until it.length()) {
                    // getJSONObject throws on a non-object entry, and there is no per-item catch
                    // here, unlike loadNotifications. One bad entry therefore turns the whole call
                    // into a failed PaymentResult.
                    val obj = it.getJSONObject(i)
                    list.add(
                        InvoiceArticle(
                            title = obj.optString("invoices_article_title", ""),
                            details = obj.optString("invoices_article_details", ""),
                            amount = obj.optDouble("invoices_article_amount", 0.0)
                        )
                    )
                }
                list
            }

            return@withContext PaymentResult(success, message, oldBalance, newBalance, mappedDetails)
        } catch (e: Exception) {
            // e.message can itself be null, so callers must handle a failure that carries no
            // message.
            return@withContext PaymentResult(false, e.message, null, null, null)
        }
    }

    // Tries each pattern in order and returns the first match with thousands separators removed.
    private fun extractAmountFromText(text: String): Double? {
        return try {
            // Patterns run from most to least specific: two labelled forms, then two forms where
            // the number precedes a word, then any standalone number as a last resort.
            val patterns = listOf(
                "المبلغ:\\s*([\\d,]+(?:\\.\\d+)?)",
                "Amount:\\s*([\\d,]+(?:\\.\\d+)?)",
                "([\\d,]+(?:\\.\\d+)?)\\s*ريال",
                "([\\d,]+(?:\\.\\d+)?)\\s*SAR",
                "\\b([\\d,]+(?:\\.\\d+)?)\\b"
            )

            // Example: "Amount: 1,250.50 due" matches the second pattern. Group 1 is "1,250.50",
            // the commas are removed, and 1250.5 is returned.
            for (pattern in patterns) {
                val regex = pattern.toRegex()
                val matchResult = regex.find(text)
                if (matchResult != null) {
                    // The first pattern that finds a match decides the result. If its digits fail
                    // to parse, as with a group made only of commas, null is returned and the
                    // later patterns are not tried.
                    val amountStr = matchResult.groupValues[1].replace(",", "")
                    return amountStr.toDoubleOrNull()
                }
            }
            // Text containing no digits matches nothing and gives null, and so does any exception
            // thrown during the regex work.
            null
        } catch (e: Exception) {
            null
        }
    }
}
