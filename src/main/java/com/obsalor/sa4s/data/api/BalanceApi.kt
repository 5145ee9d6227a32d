/*
 * Fetches a user's balance and balance log from the backend with asynchronous OkHttp calls and
 * hands the results to callbacks. Both methods enqueue a request on ApiService.client. On the
 * network thread, they map success to a parsed value, and map any failure, non-success status or
 * parse exception to a default value plus a message. Every callback call is posted to the main
 * looper, so the lambdas may touch UI directly.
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

object BalanceApi {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Calls back with (balance, null) on success and (0.0, message) otherwise; test the second
     * argument, since 0.0 alone does not mean failure.
     */
    fun getUserBalance(token: String, callback: (Double, String?) -> Unit) {

        val request = Request.Builder()
            .url("${BuildConfig.BASE_URL}/get_balance.php?token=$token&cb=${System.currentTimeMillis()}")
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                Log.e("BalanceAPI", "Network error: ${e.message}")
                mainHandler.post { callback(0.0, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing body becomes "{}", which parses but has no status, so it falls to
                    // the else branch and reports "Unknown error".
                    val body = response.body?.string() ?: "{}"
                    Log.d("BalanceAPI", "Response: $body")

                    val json = JSONObject(body)

                    if (json.optString("status") == "success") {
                        // A missing or non-numeric balance field yields 0.0 while still reporting
                        // success.
                        val balance = json.optDouble("balance", 0.0)
                        mainHandler.post { callback(balance, null) }
                    } else {
                        val msg = json.optString("message", "Unknown error")
                        mainHandler.post { callback(0.0, msg) }
                    }

                } catch (e: Exception) {
                    Log.e("BalanceAPI", "Parse error: ${e.message}")
                    mainHandler.post { callback(0.0, e.message) }
                }
            }
        })
    }

    /** Pulls balance_log from dashboard API */
    fun getBalanceLog(token: String, callback: (JSONArray, String?) -> Unit) {
        // Uses the same dashboard endpoint as DashboardApi.loadDashboard, sending the token as a
        // POST form field, and keeps only dashboard.balance_log.
        val body = FormBody.Builder().add("token", token).build()
        val request = Request.Builder()
            .url("${BuildConfig.BASE_URL}/dashboard.php")
            .post(body)
            .addHeader("Accept", "application/json")
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("BalanceAPI", "BalanceLog Network error: ${e.message}")
                mainHandler.post { callback(JSONArray(), e.message) }
            }
            override fun onResponse(call: Call, response: Response) {
                try {
                    val bodyStr = response.body?.string() ?: "{}"
                    Log.d("BalanceAPI", "BalanceLog Response: $bodyStr")
                    val json = JSONObject(bodyStr)
                    if (json.optString("status") == "success") {
                        // A missing dashboard or balance_log also gives an empty array with a null
                        // error.
                        val dashboard = json.optJSONObject("dashboard") ?: JSONObject()
                        val log = dashboard.optJSONArray("balance_log") ?: JSONArray()
                        mainHandler.post { callback(log, null) }
                    } else {
                        val msg = json.optString("message", "Unknown error")
                        mainHandler.post { callback(JSONArray(), msg) }
                    }
                } catch (e: Exception) {
                    Log.e("BalanceAPI", "BalanceLog Parse error: ${e.message}")
                    mainHandler.post { callback(JSONArray(), e.message) }
                }
            }
        })
    }
}
