package com.obsalor.sa4s.data.api

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.obsalor.sa4s.BuildConfig
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/** Service actions; every result is posted to the main thread, so callers may update the UI. */
object ServiceActionsApi {
    private val mainHandler = Handler(Looper.getMainLooper())

    interface ActionCallback {
        fun onSuccess(message: String, invoiceId: Int)
        fun onError(message: String)
    }

    /** Asks for a renewal invoice (paylink_api.php, action=create_renewal); invoiceId is 0 when none is sent. */
    fun requestRenewal(token: String, serviceId: Int, callback: ActionCallback) {
        val body = FormBody.Builder()
            .add("token", token)
            .add("service_id", serviceId.toString())
            .add("action", "create_renewal")
            .build()
        val request = Request.Builder()
            .url("${BuildConfig.BASE_URL}/paylink_api.php?action=create_renewal&service_id=$serviceId&token=$token")
            .post(body)
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback.onError(e.message ?: "Network error") }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val raw = response.body?.string() ?: "{}"
                    Log.d("ServiceActionsApi", "Renewal response: $raw")
                    if (!response.isSuccessful) {
                        mainHandler.post { callback.onError("Server Error: ${response.code}") }
                        return
                    }
                    val json = JSONObject(raw)
                    if (json.optString("status") == "success") {
                        val message = json.optString("message", "Renewal invoice created")
                        val invoiceId = json.optInt("invoice_id", 0)
                        mainHandler.post { callback.onSuccess(message, invoiceId) }
                    } else {
                        val message = json.optString("message", "Error")
                        mainHandler.post { callback.onError(message) }
                    }
                } catch (e: Exception) {
                    Log.e("ServiceActionsApi", "Renewal parse error", e)
                    mainHandler.post { callback.onError(e.message ?: "Parse error") }
                }
            }
        })
    }
}
