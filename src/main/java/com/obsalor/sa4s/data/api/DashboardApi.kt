/*
 * Posts a session token to the dashboard endpoint and returns the reply's dashboard object through
 * a callback run on the main thread. The OkHttp call is enqueued on ApiService.client. The
 * response handler parses the body, checks its status field and posts either the dashboard or an
 * empty JSONObject with an error message.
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
import org.json.JSONObject

object DashboardApi {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Success gives (dashboard, null); network, status or parse failures give (empty JSONObject,
     * message), so callers should branch on the second argument.
     */
    fun loadDashboard(sessionToken: String, callback: (JSONObject, String?) -> Unit) {

        val formBody = FormBody.Builder()
            .add("token", sessionToken)
            .build()

        val request = Request.Builder()
            .url("${BuildConfig.BASE_URL}/dashboard.php")
            .post(formBody)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                Log.e("DashboardAPI", "Network error: ${e.message}")
                mainHandler.post {
                    callback(JSONObject(), e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {

                try {
                    // A null body becomes "{}", which has no status and so reports "Unknown
                    // error".
                    val bodyStr = response.body?.string() ?: "{}"
                    Log.d("DashboardAPI", "Response: $bodyStr")

                    val json = JSONObject(bodyStr)

                    if (json.optString("status") == "success") {

                        // A success reply without a dashboard object still yields an empty object
                        // and a null error.
                        val dashboard = json.optJSONObject("dashboard") ?: JSONObject()

                        mainHandler.post {
                            callback(dashboard, null)
                        }

                    } else {
                        val msg = json.optString("message", "Unknown error")
                        mainHandler.post {
                            callback(JSONObject(), msg)
                        }
                    }

                } catch (e: Exception) {
                    Log.e("DashboardAPI", "Parse error: ${e.message}")
                    mainHandler.post {
                        callback(JSONObject(), e.message)
                    }
                }
            }

        })
    }
}
