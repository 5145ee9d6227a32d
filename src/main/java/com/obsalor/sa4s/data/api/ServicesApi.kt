/*
 * Loads the services tied to a token and asks for a renewal invoice for one service, each as an
 * asynchronous OkHttp call whose single result is posted to the main thread. loadServices rebuilds
 * every entry of the services array as a new JSONObject with a fixed set of keys and defaults, so
 * callers read the same fields whether or not the server sent them. createRenewal passes back the
 * server's status, message and any invoice identifiers. Network failures, non-success statuses and
 * parse errors all arrive through the same callback, with an error text.
 */
package com.obsalor.sa4s.data.api

import com.obsalor.sa4s.BuildConfig
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

object ServicesApi {
    private const val TAG = "ServicesAPI"
    private val BASE_URL = BuildConfig.BASE_URL
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Callback: (services list JSONObject[], stats JSONObject, error message or null)
     */
    fun loadServices(token: String, callback: (List<JSONObject>, JSONObject?, String?) -> Unit) {
        // The cb timestamp makes each URL unique, so a cached reply is not reused.
        val url = "$BASE_URL/services.php?token=$token&cb=${System.currentTimeMillis()}"

        val request = Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "Network error: ${e.message}")
                mainHandler.post { callback(emptyList(), null, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseStr = response.body?.string() ?: "{}"
                    Log.d(TAG, "Response: $responseStr")
                    val json = JSONObject(responseStr)

                    // Any status other than "success", including a missing one, ends here with an
                    // empty list and null stats; the return skips the mapping below.
                    if (json.optString("status") != "success") {
                        val msg = json.optString("message", "Unknown error")
                        mainHandler.post { callback(emptyList(), null, msg) }
                        return
                    }

                    // A missing services array is treated as empty, which gives an empty list with
                    // a null error rather than a failure.
                    val servicesArray = json.optJSONArray("services") ?: JSONArray()
                    // stats can be null even on success, when the server leaves it out or sends
                    // something other than an object.
                    val stats = json.optJSONObject("stats")

                    val servicesList = mutableListOf<JSONObject>()
                    for (i in 0 until servicesArray.length()) {
                        // getJSONObject throws if an element is not an object; the catch then
                        // drops the whole list, not just that one entry.
                        val s = servicesArray.getJSONObject(i)
                        // Every key is copied with an opt getter, so missing values become
                        // defaults instead of errors. Absent numbers become 0 unless a default is
                        // given, absent strings become "", service_type becomes "hosting", and
                        // is_active and is_support_active become 1. For example, {"serviceid":7}
                        // yields serviceid 7, service_type "hosting", is_active 1 and days_left 0.
                        val obj = JSONObject().apply {
                            put("serviceid", s.optInt("serviceid"))
                            put("service_name", s.optString("service_name"))
                            put("service_type", s.optString("service_type", "hosting"))
                            put("service_site", s.optString("service_site"))
                            put("sectionid", s.optInt("sectionid"))
                            put("section_title", s.optString("section_title"))
                            put("service_start", s.optLong("service_start"))
                            put("service_end", s.optLong("service_end"))
                            put("support_end", s.optLong("support_end"))
                            put("service_support_start", s.optLong("service_support_start"))
                            put("service_support_end", s.optLong("service_support_end"))
                            put("start_date_formatted", s.optString("start_date_formatted"))
                            put("end_date_formatted", s.optString("end_date_formatted"))
                            put("support_end_formatted", s.optString("support_end_formatted"))
                            put("is_active", s.optInt("is_active", 1))
                            put("is_support_active", s.optInt("is_support_active", 1))
                            put("service_status", s.optInt("service_status"))
                            put("whm_suspended", s.optInt("whm_suspended", 0))
                            put("whm_suspend_date", s.optLong("whm_suspend_date", 0))
                            put("version", s.optString("version"))
                            put("renew", s.optDouble("renew", 0.0))
                            put("userid", s.optInt("userid"))
                            put("maxdownload", s.optInt("maxdownload"))
                            put("allow_install", s.optInt("allow_install"))
                            put("allow_upgrade", s.optInt("allow_upgrade"))
                            put("service_note", s.optString("service_note"))
                            put("service_features", s.optString("service_features"))
                            put("ns1", s.optString("ns1"))
                            put("ns2", s.optString("ns2"))
                            put("service_mail_send", s.optInt("service_mail_send"))
                            put("support_mail_send", s.optInt("support_mail_send"))
                            put("service_lastmail", s.optLong("service_lastmail"))
                            put("service_archived_notified", s.optInt("service_archived_notified"))
                            put("days_left", s.optInt("days_left", 0))
                            put("days_left_text", s.optString("days_left_text"))
                            put("support_days_left", s.optInt("support_days_left", 0))
                            put("support_days_left_text", s.optString("support_days_left_text"))
                        }
                        servicesList.add(obj)
                    }

                    // The list is built on the worker thread and handed over whole in one posted
                    // callback.
                    mainHandler.post { callback(servicesList, stats, null) }
                } catch (e: Exception) {
                    Log.e(TAG, "Parse error: ${e.message}")
                    mainHandler.post { callback(emptyList(), null, e.message) }
                }
            }
        })
    }

    /**
     * Create Renewal (POST with action, service_id and token in both URL and body)
     * Callback: (success, message, invoice_id, invoice_code)
     */
    fun createRenewal(token: String, serviceId: Int, callback: (Boolean, String?, Int?, String?) -> Unit) {
        // action, service_id and token are sent in this form body, and the same three values are
        // repeated in the request URL's query string below.
        val body = FormBody.Builder()
            .add("action", "create_renewal")
            .add("service_id", serviceId.toString())
            .add("token", token)
            .build()

        val request = Request.Builder()
            .url("$BASE_URL/paylink_api.php?action=create_renewal&service_id=$serviceId&token=$token")
            .post(body)
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "Renewal error: ${e.message}")
                mainHandler.post { callback(false, e.message, null, null) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseStr = response.body?.string() ?: "{}"
                    Log.d(TAG, "Renewal Response: $responseStr")
                    val json = JSONObject(responseStr)

                    val success = json.optString("status") == "success"
                    val message = json.optString("message", "")
                    // has() checks only that the key is present; an invoice_id that is present but
                    // not numeric makes getInt throw, and the catch then reports false with no
                    // invoice fields.
                    val invoiceId = if (json.has("invoice_id")) json.getInt("invoice_id") else null
                    val invoiceCode = if (json.has("invoice_code")) json.getString("invoice_code") else null

                    // Unlike the other calls, a non-success status still passes on the message and
                    // any invoice fields present; message is "" rather than null when it is
                    // absent.
                    mainHandler.post { callback(success, message, invoiceId, invoiceCode) }
                } catch (e: Exception) {
                    Log.e(TAG, "Renewal parse error: ${e.message}")
                    // A parse failure reports success false, with the exception text and null
                    // invoice fields.
                    mainHandler.post { callback(false, e.message, null, null) }
                }
            }
        })
    }
}
