/*
 * Wraps three ticket endpoints on the backend at BuildConfig.BASE_URL: fetching one ticket with
 * its replies, posting a reply, and closing a ticket with a rating. Each call builds an OkHttp
 * request, sends it asynchronously through the shared ApiService.client, parses the JSON body with
 * org.json and passes the outcome to the caller's lambda. Every outcome (success, server error,
 * network failure or parse failure) is delivered once through mainHandler, so callers run on the
 * main thread. A server reply counts as successful only when its status field is exactly success.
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

object TicketDetailsApi {

    /**
     * Bound to the main looper because OkHttp runs enqueue callbacks on its own worker threads;
     * posting through this handler moves each caller callback onto the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Maps the ticket_s number to a fixed label. Ids without a case, such as 5, and the -1 used
     * when ticket_s is absent, fall through to the generic label that carries the number, e.g. #5.
     */
    private fun getDepartmentText(deptId: Int): String {
        return when(deptId) {
            0 -> "عام"
            1 -> "مطور"
            2 -> "إداري"
            3 -> "أرشيف"
            10 -> "برمجة"
            11 -> "استضافة"
            12 -> "تصميم"
            else -> "قسم #$deptId"
        }
    }

    /**
     * Loads one ticket and its replies. The callback receives either (ticket, replies, null) on
     * success or (null, null, message) on any failure; that message can itself be null when the
     * exception carries none.
     */
    fun getTicketDetails(
        token: String,
        ticketId: Int,
        callback: (TicketDetail?, List<TicketReply>?, String?) -> Unit
    ) {
        // Add a timestamp parameter to bust any caching
        val cacheBuster = System.currentTimeMillis()
        val url = "${BuildConfig.BASE_URL}/get_ticket_details.php?token=$token&ticket_id=$ticketId&cb=$cacheBuster"

        val request = Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("TicketDetailsAPI", "Network error: ${e.message}")
                mainHandler.post {
                    callback(null, null, e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing body becomes {}, which parses but has no status field, so it ends
                    // in the error branch with Unknown error rather than in the catch block.
                    val jsonString = response.body?.string() ?: "{}"
                    Log.d("TicketDetailsAPI", "Response: $jsonString")
                    val jsonResponse = JSONObject(jsonString)

                    if (jsonResponse.optString("status") == "success") {
                        // getJSONObject and the get* calls below throw JSONException when a
                        // required field is missing or has the wrong type. That exception lands in
                        // the catch block, so one malformed ticket field fails the whole call.
                        val ticketJson = jsonResponse.getJSONObject("ticket")
                        // Absent replies become an empty array, so a ticket with no replies yields
                        // an empty list rather than null.
                        val repliesJson = jsonResponse.optJSONArray("replies") ?: JSONArray()

                        // Extract ticket_s value and convert to department text
                        val departmentId = ticketJson.optInt("ticket_s", -1)
                        val departmentText = getDepartmentText(departmentId)

                        // hasService accepts either a JSON boolean or the number 1. For
                        // has_service: 1, optBoolean returns false but optInt returns 1, so the
                        // flag is true. Optional service fields become Kotlin null when they are
                        // absent or JSON null, and the string fields also when they are empty or
                        // the text null. This avoids the 0 or empty defaults the opt* calls would
                        // otherwise give.
                        val ticket = TicketDetail(
                            id = ticketJson.getInt("ticket_id"),
                            title = ticketJson.getString("ticket_title"),
                            message = ticketJson.getString("ticket_message"),
                            status = ticketJson.getInt("ticket_status"),
                            priority = ticketJson.getInt("ticket_priority"),
                            date = ticketJson.getLong("ticket_date"),
                            code = ticketJson.optString("ticket_code", ""),
                            lastReply = ticketJson.optLong("lastreply", 0),
                            isRead = ticketJson.optInt("ticket_read", 0),
                            hasService = ticketJson.optBoolean("has_service", false) || ticketJson.optInt("has_service", 0) == 1,
                            serviceId = if (ticketJson.has("service_id") && !ticketJson.isNull("service_id")) ticketJson.optInt("service_id") else null,
                            serviceName = ticketJson.optString("service_name", "").let { if (it.isNotEmpty() && it != "null") it else null },
                            serviceType = ticketJson.optString("service_type", "").let { if (it.isNotEmpty() && it != "null") it else null },
                            serviceSite = ticketJson.optString("service_site", "").let { if (it.isNotEmpty() && it != "null") it else null },
                            serviceEndDate = if (ticketJson.has("service_end_date") && !ticketJson.isNull("service_end_date")) ticketJson.optLong("service_end_date") else null,
                            departmentId = departmentId,
                            departmentText = departmentText,
                            internalNotesCount = ticketJson.optInt("internal_notes_count", 0)
                        )

                        val replies = mutableListOf<TicketReply>()
                        // Replies keep the server's order. A single reply missing reply_id,
                        // ticket_id, reply_message or reply_date throws, and the catch block then
                        // discards the whole result.
                        for (i in 0 until repliesJson.length()) {
                            val replyJson = repliesJson.getJSONObject(i)
                            replies.add(
                                TicketReply(
                                    id = replyJson.getInt("reply_id"),
                                    ticketId = replyJson.getInt("ticket_id"),
                                    message = replyJson.getString("reply_message"),
                                    date = replyJson.getLong("reply_date"),
                                    userName = replyJson.optString("user_name", ""),
                                    userId = replyJson.optInt("user_id", 0),
                                    replyType = replyJson.optInt("reply_type", 0),
                                    isHiddenFromClient = replyJson.optInt("is_hidden_from_client", 0)
                                )
                            )
                        }

                        mainHandler.post {
                            callback(ticket, replies, null)
                        }
                    } else {
                        val errorMsg = jsonResponse.optString("message", "Unknown error")
                        mainHandler.post {
                            callback(null, null, errorMsg)
                        }
                    }
                } catch (e: Exception) {
                    // Covers unparseable bodies as well as missing required fields, and reports
                    // the exception message as the error text.
                    Log.e("TicketDetailsAPI", "Parse error: ${e.message}")
                    mainHandler.post {
                        callback(null, null, e.message)
                    }
                }
            }
        })
    }

    /**
     * Posts a reply as a form-encoded body. The callback gets (true, null) only when status is
     * success. Otherwise it gets false with either the server's message, which is empty when the
     * response has none, or the network or parse exception message.
     */
    fun addReply(token: String, ticketId: Int, message: String, callback: (Boolean, String?) -> Unit) {
        val body = FormBody.Builder()
            .add("token", token)
            .add("ticket_id", ticketId.toString())
            .add("message", message)
            .build()

        val request = Request.Builder()
            .url("${BuildConfig.BASE_URL}/add_ticket_reply.php")
            .addHeader("Cache-Control", "no-cache")
            .post(body)
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("AddReplyAPI", "Network error: ${e.message}")
                mainHandler.post {
                    callback(false, e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // An absent body parses as {} and so reports false with an empty message
                    // instead of throwing.
                    val jsonString = response.body?.string() ?: "{}"
                    Log.d("AddReplyAPI", "Response: $jsonString")
                    val jsonResponse = JSONObject(jsonString)

                    val success = jsonResponse.optString("status") == "success"
                    val errorMsg = jsonResponse.optString("message", "")

                    mainHandler.post {
                        callback(success, if (success) null else errorMsg)
                    }
                } catch (e: Exception) {
                    Log.e("AddReplyAPI", "Parse error: ${e.message}")
                    mainHandler.post {
                        callback(false, e.message)
                    }
                }
            }
        })
    }

    /**
     * Closes a ticket, sending the rating as decimal text alongside the feedback in a form-encoded
     * POST. Results reach the callback exactly as in addReply: true with null only on status
     * success, otherwise false with a message.
     */
    fun closeTicket(token: String, ticketId: Int, rating: Int, feedback: String, callback: (Boolean, String?) -> Unit) {
        val body = FormBody.Builder()
            .add("token", token)
            .add("ticket_id", ticketId.toString())
            .add("ticket_rating", rating.toString())
            .add("ticket_feedback", feedback)
            .build()

        val request = Request.Builder()
            .url("${BuildConfig.BASE_URL}/close_ticket.php")
            .addHeader("Cache-Control", "no-cache")
            .post(body)
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("CloseTicketAPI", "Network error: ${e.message}")
                mainHandler.post {
                    callback(false, e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val jsonString = response.body?.string() ?: "{}"
                    Log.d("CloseTicketAPI", "Response: $jsonString")
                    val jsonResponse = JSONObject(jsonString)

                    // Any status other than success, including a missing one, counts as failure.
                    // The message field is read either way but is forwarded only on failure.
                    val success = jsonResponse.optString("status") == "success"
                    val errorMsg = jsonResponse.optString("message", "")

                    mainHandler.post {
                        callback(success, if (success) null else errorMsg)
                    }
                } catch (e: Exception) {
                    Log.e("CloseTicketAPI", "Parse error: ${e.message}")
                    mainHandler.post {
                        callback(false, e.message)
                    }
                }
            }
        })
    }
}
