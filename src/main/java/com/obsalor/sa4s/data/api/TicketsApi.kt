/*
 * Fetches support tickets, checks a user's support eligibility per department and submits new
 * tickets against a backend, using the shared `ApiService.client`. Each public method builds an
 * OkHttp request, enqueues it asynchronously and parses the JSON reply. Every outcome, whether
 * network failure, parse failure or server answer, is reported through a caller-supplied lambda
 * posted onto the main looper. Numeric ticket fields are turned into display labels by the private
 * lookup helpers near the end of the object.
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

object TicketsApi {
    /**
     * OkHttp runs `Callback` methods on its own worker threads, so every result goes through this
     * handler and the caller's lambda always runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    
    // Load tickets
    fun loadTickets(
        token: String,
        callback: (List<JSONObject>, String?) -> Unit
    ) {
        // The `cb` timestamp makes each URL unique, so together with the no-cache header no cached
        // ticket list is returned.
        val url = "${BuildConfig.BASE_URL}/get_tickets.php?token=$token&cb=${System.currentTimeMillis()}"
        val request = Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .build()
        
        // The reply's HTTP status code is not consulted; only the JSON `status` field decides
        // between success and error.
        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("TicketsAPI", "Network error: ${e.message}")
                mainHandler.post {
                    callback(emptyList(), e.message)
                }
            }
            
            override fun onResponse(call: Call, response: Response) {
                try {
                    // A null body becomes `{}`, so `status` is empty and the else branch reports
                    // "Unknown error" with an empty list.
                    val responseJson = response.body?.string() ?: "{}"
                    Log.d("TicketsAPI", "Response: $responseJson")
                    
                    // A non-object body, such as an HTML error page, makes this constructor throw,
                    // which the catch below turns into an empty list plus the exception message.
                    val jsonObj = JSONObject(responseJson)
                    val status = jsonObj.optString("status")
                    
                    if (status == "success") {
                        // A success reply without a `tickets` array yields an empty list with a
                        // null error, the same as having no tickets.
                        val ticketsArray = jsonObj.optJSONArray("tickets")
                        val tickets = mutableListOf<JSONObject>()
                        
                        ticketsArray?.let {
                            for (i in 0 until it.length()) {
                                // If any element is not an object this throws, and the whole load
                                // fails through the catch rather than skipping that ticket.
                                val ticket = it.getJSONObject(i)
                                val ticketItem = JSONObject().apply {
                                    put("ticket_id", ticket.optInt("ticket_id"))
                                    put("ticket_title", ticket.optString("title"))
                                    put("ticket_message", ticket.optString("message"))
                                    put("ticket_status", ticket.optInt("status"))
                                    // With no `priority` key this stores 0, while `priority_text`
                                    // below is computed with a default of 1.
                                    put("ticket_priority", ticket.optInt("priority"))
                                    put("ticket_date", ticket.optLong("date"))
                                    put("ticket_code", ticket.optString("code"))
                                    put("lastreply", ticket.optLong("last_reply"))
                                    put("ticket_read", ticket.optInt("is_read"))
                                    put("fullname", ticket.optString("fullname"))
                                    put("email", ticket.optString("email"))
                                    // A missing `ticket_s` gives -1, which `getDepartmentText`
                                    // sends to its numbered fallback label.
                                    put("department_id", ticket.optInt("ticket_s", -1))
                                    put("department_text", getDepartmentText(ticket.optInt("ticket_s", -1)))
                                    put("priority_text", getPriorityText(ticket.optInt("priority", 1)))
                                    put("status_text", getStatusText(ticket.optInt("status", 1)))
                                }
                                tickets.add(ticketItem)
                            }
                        }
                        
                        mainHandler.post {
                            callback(tickets, null)
                        }
                    } else {
                        mainHandler.post {
                            callback(emptyList(), jsonObj.optString("message", "Unknown error"))
                        }
                    }
                } catch (e: Exception) {
                    Log.e("TicketsAPI", "Parse error: ${e.message}")
                    mainHandler.post {
                        callback(emptyList(), e.message)
                    }
                }
            }
        })
    }
    
    // Check support validity
    fun checkSupportValidity(
        token: String,
        department: Int,
        callback: (Boolean, String?, List<JSONObject>?, String?) -> Unit
    ) {
        val url = "${BuildConfig.BASE_URL}/check_support_validity.php?token=$token&department=$department&cb=${System.currentTimeMillis()}"
        
        val request = Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .get()
            .build()
        
        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The service list and expiry passed on failure are null, unlike a parsed reply,
                // whose list is at least empty.
                Log.e("CheckSupport", "Network error: ${e.message}")
                // When validation fails, assume user has access
                mainHandler.post {
                    callback(true, null, null, null)
                }
            }
            
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseJson = response.body?.string() ?: "{}"
                    Log.d("CheckSupport", "Response: $responseJson")
                    
                    val jsonObj = JSONObject(responseJson)
                    val status = jsonObj.optString("status")
                    val message = jsonObj.optString("message", "")
                    // With a null fallback, the expiry reaches the callback as null whenever
                    // `support_end_date` is absent.
                    val expiryDate = jsonObj.optString("support_end_date", null)
                    val services = jsonObj.optJSONArray("services")
                    
                    val serviceList = mutableListOf<JSONObject>()
                    services?.let { arr ->
                        for (i in 0 until arr.length()) {
                            serviceList.add(arr.getJSONObject(i))
                        }
                    }
                    
                    // Message, services and expiry are passed on even when the status is not
                    // "success", so callers can show why support is invalid.
                    val hasValidSupport = status == "success"
                    
                    mainHandler.post {
                        callback(hasValidSupport, message, serviceList, expiryDate)
                    }
                } catch (e: Exception) {
                    Log.e("CheckSupport", "Parse error: ${e.message}")
                    mainHandler.post {
                        // A parse failure is reported exactly like a network failure: access
                        // granted and all other values null.
                        callback(true, null, null, null)
                    }
                }
            }
        })
    }
    
    // Create ticket
    fun createTicket(
        token: String,
        title: String,
        message: String,
        priority: Int = 1,
        department: Int = 0,
        serviceId: Int? = null,
        callback: (Boolean, String?, Int?, String?) -> Unit
    ) {
        Log.d("CreateTicket", "========== START ==========")
        // Only the token's length is logged here, and the message is cut to its first 50
        // characters.
        Log.d("CreateTicket", "Token length: ${token.length}")
        Log.d("CreateTicket", "Title: $title")
        Log.d("CreateTicket", "Message: ${message.take(50)}...")
        Log.d("CreateTicket", "Priority: $priority")
        Log.d("CreateTicket", "Department: $department")
        Log.d("CreateTicket", "ServiceId: $serviceId")
        
        val formBody = FormBody.Builder()
            .add("token", token)
            .add("title", title)
            .add("message", message)
            .add("priority", priority.toString())
            .add("department", department.toString())
        
        // `service_id` is sent only when a service was chosen; otherwise the form carries just the
        // five fixed fields.
        serviceId?.let {
            formBody.add("service_id", it.toString())
        }
        
        val url = "${BuildConfig.BASE_URL}/create_ticket.php"
        
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        
        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("CreateTicket", "Network error: ${e.message}")
                mainHandler.post {
                    callback(false, e.message, null, null)
                }
            }
            
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body?.string() ?: "{}"
                    Log.d("CreateTicket", "Response: $responseBody")
                    
                    val json = JSONObject(responseBody)
                    val status = json.optString("status")
                    val message = json.optString("message", "")
                    // `has` only checks presence, so a non-numeric or JSON-null `ticket_id` makes
                    // `getInt` throw and the call reports failure through the catch.
                    val ticketId = if (json.has("ticket_id")) json.getInt("ticket_id") else null
                    val ticketCode = if (json.has("ticket_code")) json.getString("ticket_code") else null
                    
                    Log.d("CreateTicket", "Success: ${status == "success"}, Message: $message, TicketId: $ticketId")
                    
                    mainHandler.post {
                        // The server's message is passed whether or not creation succeeded, so it
                        // can serve as the error text.
                        callback(status == "success", message, ticketId, ticketCode)
                    }
                } catch (e: Exception) {
                    Log.e("CreateTicket", "Parse error: ${e.message}")
                    mainHandler.post {
                        callback(false, e.message, null, null)
                    }
                }
            }
        })
    }
    
    /**
     * Maps department codes 0 to 3 and 10 to 12 to fixed labels; any other code, such as 7 or -1,
     * yields a label that embeds the number after `#`.
     */
    private fun getDepartmentText(department: Int): String {
        return when (department) {
            0 -> "عام"
            1 -> "مطور"
            2 -> "إداري"
            3 -> "أرشيف"
            10 -> "برمجة"
            11 -> "استضافة"
            12 -> "تصميم"
            else -> "قسم #$department"
        }
    }
    
    /**
     * Priorities 1 to 3 get their own labels, and every other value shares one fallback label.
     */
    private fun getPriorityText(priority: Int): String {
        return when (priority) {
            1 -> "عادية"
            2 -> "متوسطة"
            3 -> "مستعجلة"
            else -> "غير معروفة"
        }
    }
    
    /**
     * Returns a 32-bit colour constant per priority 1 to 3, with a shared fallback for any other
     * value.
     */
    private fun getPriorityColor(priority: Int): Long {
        return when (priority) {
            1 -> 0xFF28A745
            2 -> 0xFFFFC107
            3 -> 0xFFDC3545
            else -> 0xFF9E9E9E
        }
    }
    
    /**
     * Only 0 and 1 are known ticket statuses; any other value gets the same fallback label as an
     * unknown priority.
     */
    private fun getStatusText(status: Int): String {
        return when (status) {
            0 -> "مغلقة"
            1 -> "مفتوحة"
            else -> "غير معروفة"
        }
    }
}
