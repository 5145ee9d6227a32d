/*
 * Fetches and updates the profile tied to a token over HTTP through ApiService.client, and reports
 * each result through a callback the caller passes in. Both calls are asynchronous. Whatever the
 * outcome (network failure, a non-success status, a parse error or success), the callback is
 * posted through the main-looper handler, so it runs on the main thread. Success is decided only
 * by the status field in the JSON body.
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

object ProfileApi {
    private const val TAG = "ProfileAPI"
    private val BASE_URL = BuildConfig.BASE_URL
    /**
     * Posting through this handler moves each callback off OkHttp's worker thread and onto the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Callback: (response JSONObject, error message or null)
     */
    fun loadProfile(token: String, callback: (JSONObject, String?) -> Unit) {
        // The cb value is the current time in milliseconds, so the URL differs on each call;
        // together with the no-cache header, this keeps a cached earlier reply from being reused.
        val url = "$BASE_URL/profile.php?token=$token&cb=${System.currentTimeMillis()}"

        val request = Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "Network error: ${e.message}")
                mainHandler.post { callback(JSONObject(), e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A null body becomes "{}", which parses to an object with no status;
                    // optString then returns "", the success test fails, and the caller gets
                    // "Unknown error".
                    val responseStr = response.body?.string() ?: "{}"
                    Log.d(TAG, "Response: $responseStr")
                    val json = JSONObject(responseStr)

                    // The HTTP status code is not checked; a body that is not JSON makes the
                    // JSONObject constructor throw, and the catch below reports it.
                    if (json.optString("status") == "success") {
                        mainHandler.post { callback(json, null) }
                    } else {
                        val msg = json.optString("message", "Unknown error")
                        // On failure the caller gets an empty JSONObject, never null, so the first
                        // argument carries data only when the message is null.
                        mainHandler.post { callback(JSONObject(), msg) }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Parse error: ${e.message}")
                    mainHandler.post { callback(JSONObject(), e.message) }
                }
            }
        })
    }

    /**
     * Update Profile
     * Callback: (success, error message or null)
     */
    fun updateProfile(
        token: String,
        fullname: String,
        mobile: String,
        email: String,
        callback: (Boolean, String?) -> Unit
    ) {
        // The four values go as a form-encoded POST body, and FormBody handles their encoding.
        val request = Request.Builder()
            .url("$BASE_URL/update_profile.php")
            .post(
                FormBody.Builder()
                .add("token", token)
                .add("fullname", fullname)
                .add("mobile", mobile)
                .add("email", email)
                .build()
            ).build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(false, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseStr = response.body?.string() ?: "{}"
                    val json = JSONObject(responseStr)
                    // The rule is the same as in loadProfile: only status "success" counts, and a
                    // missing message falls back to fixed text.
                    if (json.optString("status") == "success") {
                        mainHandler.post { callback(true, null) }
                    } else {
                        val msg = json.optString("message", "Error updating profile")
                        mainHandler.post { callback(false, msg) }
                    }
                } catch (e: Exception) {
                    mainHandler.post { callback(false, e.message) }
                }
            }
        })
    }
}
