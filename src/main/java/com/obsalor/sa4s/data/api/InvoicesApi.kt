/*
 * Wraps three asynchronous calls to the backend at BuildConfig.BASE_URL: listing invoices,
 * creating a renewal invoice for a service, and creating a recharge invoice for an amount. Each
 * method builds an OkHttp request and enqueues it on ApiService.client, so the method returns at
 * once and its result arrives later. The JSON reply counts as a success only when its "status"
 * field equals "success". Every callback is posted through the shared main-thread handler, so
 * callers receive results on the UI thread.
 */
package com.obsalor.sa4s.data.api

import com.obsalor.sa4s.BuildConfig
import android.os.Handler
import android.os.Looper
import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

object InvoicesApi {

    /**
     * OkHttp runs Callback methods on a background thread, so results are posted through this
     * main-looper handler before the caller's lambda runs.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The callback receives the parsed list and a null message on success, or an empty list and a
     * message otherwise, so an empty list with a null message means the server had no invoices.
     */
    fun loadInvoices(token: String, callback: (List<InvoiceSummary>, String?) -> Unit) {
        // إضافة Cache buster وتحديد الهيدرز لمنع التخزين المؤقت
        val url = "${BuildConfig.BASE_URL}/get_invoices.php?token=$token&cb=${System.currentTimeMillis()}"

        val request = Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("InvoicesAPI", "Network error: ${e.message}")
                mainHandler.post { callback(emptyList(), e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing body becomes "{}", which parses but has no status, so it ends in
                    // the else branch with "Unknown error".
                    val body = response.body?.string() ?: "{}"
                    Log.d("InvoicesAPI", "Response: $body") // لطباعة الرد في الـ Logcat

                    val json = JSONObject(body)
                    val status = json.optString("status")

                    if (status == "success") {
                        val dataArray = json.optJSONArray("invoices")
                        val list = mutableListOf<InvoiceSummary>()

                        if (dataArray != null) {
                            for (i in 0 until dataArray.length()) {
                                // getJSONObject throws if an element is not an object, which sends
                                // control to the catch and drops every entry already parsed.
                                val obj = dataArray.getJSONObject(i)
                                // The opt getters fill missing fields with defaults: 0 for ints,
                                // "" for strings, NaN for optDouble and 0L for the date.
                                list.add(
                                    InvoiceSummary(
                                        id = obj.optInt("invoice_id"),
                                        name = obj.optString("invoice_name"),
                                        code = obj.optString("invoice_code"),
                                        amount = obj.optDouble("invoice_amount"),
                                        status = obj.optInt("invoice_status"),
                                        date = obj.optLong("invoice_add_date")
                                    )
                                )
                            }
                        }
                        // النجاح: إرجاع القائمة (حتى لو كانت فارغة)
                        mainHandler.post { callback(list, null) }
                    } else {
                        // خطأ من السيرفر
                        mainHandler.post { callback(emptyList(), json.optString("message", "Unknown error")) }
                    }
                } catch (e: Exception) {
                    Log.e("InvoicesAPI", "Parse error: ${e.message}")
                    // Any exception, such as a body that is not JSON, yields an empty list
                    // together with the exception's message.
                    mainHandler.post { callback(emptyList(), e.message) }
                }
            }
        })
    }

    /**
     * The callback receives a success flag, the server's message and the invoice id when the reply
     * contains one.
     */
    fun createRenewalInvoice(
        token: String,
        serviceId: Int,
        callback: (Boolean, String?, Int?) -> Unit
    ) {
        val formBody = FormBody.Builder()
            .add("token", token)
            .add("service_id", serviceId.toString())
            .add("action", "create_renewal")
            .build()


        // The same token, service id and action also travel in the query string, so the server can
        // read them from either place.
        val url = "${BuildConfig.BASE_URL}/paylink_api.php" +
                "?action=create_renewal" +
                "&service_id=$serviceId" +
                "&token=$token"

        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(false, e.message, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: "{}"
                    Log.d("InvoicesAPI", "Create Renewal Response: $body")

                    // The body is read before this check, so it is logged even when the HTTP
                    // status is an error.
                    if (!response.isSuccessful) {
                        mainHandler.post { callback(false, "Server Error: ${response.code}", null) }
                        return
                    }
                    // A body that starts with "<" is treated as an HTML page and rejected before
                    // JSONObject would fail on it.
                    if (body.trim().startsWith("<")) {
                        mainHandler.post { callback(false, "السيرفر أعاد استجابة غير صالحة (HTML)", null) }
                        return
                    }

                    val json = JSONObject(body)
                    val success = json.optString("status") == "success"
                    // getInt accepts numbers and numeric strings; any other value throws and ends
                    // in the catch with the generic Arabic message.
                    val invoiceId = if (json.has("invoice_id")) json.getInt("invoice_id") else null
                    // The message falls back to "Error" when absent and is passed on success too,
                    // so callers should rely on the flag.
                    val msg = json.optString("message", "Error")

                    // The flag and the id are independent, so a success can arrive with a null
                    // invoice id.
                    mainHandler.post { callback(success, msg, invoiceId) }

                } catch (e: Exception) {
                    Log.e("InvoicesAPI", "Error parsing renewal response", e)
                    mainHandler.post { callback(false, "خطأ في معالجة بيانات السيرفر", null) }
                }
            }
        })
    }


    /**
     * Follows the same callback contract as createRenewalInvoice; the amount is sent through
     * Double.toString, so 50.0 is sent as "50.0".
     */
    fun createRechargeInvoice(
        token: String,
        amount: Double,
        callback: (Boolean, String?, Int?) -> Unit
    ) {
        val formBody = FormBody.Builder()
            .add("token", token)
            .add("amount", amount.toString())
            .add("action", "create_recharge")
            .build()

        // Unlike the renewal URL, the amount appears only in the form body and not in the query
        // string.
        val url = "${BuildConfig.BASE_URL}/paylink_api.php?action=create_recharge&token=$token"

        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(false, e.message, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val jsonStr = response.body?.string() ?: "{}"
                    // There is no HTML check here, so an HTML body makes JSONObject throw and is
                    // reported as "Parse Error".
                    if (!response.isSuccessful) {
                        mainHandler.post { callback(false, "Error: ${response.code}", null) }
                        return
                    }
                    val json = JSONObject(jsonStr)
                    val success = json.optString("status") == "success"
                    val invoiceId = if(json.has("invoice_id")) json.getInt("invoice_id") else null
                    val msg = json.optString("message", "Error")
                    mainHandler.post { callback(success, msg, invoiceId) }
                } catch (e: Exception) {
                    mainHandler.post { callback(false, "Parse Error", null) }
                }
            }
        })
    }
}
