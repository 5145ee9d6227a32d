/*
 * Wraps three invoice endpoints under BuildConfig.BASE_URL: loading one invoice with its articles,
 * starting a payment, and checking whether a transaction is paid. Each method builds an OkHttp
 * request, enqueues it on the shared ApiService.client, and parses the JSON reply with org.json.
 * It then hands the outcome to the caller's lambda through mainHandler, so callbacks run on the
 * main thread. checkPaymentStatus takes a transaction number such as the transactionNo that
 * payInvoice can return. No other state is shared between calls.
 */
package com.obsalor.sa4s.data.api

import com.obsalor.sa4s.BuildConfig
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.obsalor.sa4s.data.models.InvoiceArticle
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

object InvoiceDetailsApi {
    /**
     * OkHttp runs Callback methods on its dispatcher threads, so every result is posted through
     * this main-looper handler before it reaches the caller.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Delivers either a parsed InvoiceDetail with a null error or a null detail with a message.
     * Both are null if an exception carries no message.
     */
    fun getInvoiceDetails(
        token: String,
        invoiceId: Int,
        callback: (InvoiceDetail?, String?) -> Unit
    ) {
        // The "cb" timestamp defeats any intermediate caching of the response
        val timestamp = System.currentTimeMillis()
        val url = "${BuildConfig.BASE_URL}/get_invoice_details.php".toHttpUrl().newBuilder()
            .addQueryParameter("token", token)
            .addQueryParameter("invoice_id", invoiceId.toString())
            .addQueryParameter("cb", timestamp.toString())
            .build()
        
        val request = Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .build()

        // The HTTP status code is not checked: any reply with a body reaches onResponse, and the
        // outcome depends only on the JSON "status" field.
        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("InvoiceDetailsAPI", "Network error: ${e.message}")
                mainHandler.post { callback(null, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing body becomes "{}", which has no status and so ends in the "Unknown
                    // error" branch.
                    val body = response.body?.string() ?: "{}"
                    Log.d("InvoiceDetailsAPI", "Response: $body")

                    val obj = JSONObject(body)
                    if (obj.optString("status") == "success") {
                        // getJSONObject throws if "invoice" is absent, and the catch below turns
                        // that into an error callback.
                        val invObj = obj.getJSONObject("invoice")

                        val articles = mutableListOf<InvoiceArticle>()
                        var articlesArray: JSONArray? = null
                        // The articles may arrive either as a JSON array or as a string holding one
                        val rawDetails = invObj.opt("invoice_details")
                        // Anything else, including an absent key or a string that does not parse,
                        // leaves the article list empty instead of failing the call.
                        articlesArray = when (rawDetails) {
                            is JSONArray -> rawDetails
                            is String -> try { JSONArray(rawDetails) } catch (_: Exception) { null }
                            else -> null
                        }

                        if (articlesArray != null) {
                            for (i in 0 until articlesArray.length()) {
                                // A non-object entry makes getJSONObject throw, which aborts the
                                // whole detail through the catch rather than skipping that one
                                // entry.
                                val articleObj = articlesArray.getJSONObject(i)
                                val title = articleObj.optString("invoices_article_title", "")
                                val details = articleObj.optString("invoices_article_details", "")
                                // optDouble falls back to 0.0 when the amount is missing or not
                                // numeric, so {"invoices_article_title":"X"} yields
                                // InvoiceArticle("X", "", 0.0).
                                val amount = articleObj.optDouble("invoices_article_amount", 0.0)
                                articles.add(InvoiceArticle(title, details, amount))
                            }
                        }

                        // Unlike the article fields, these use strict getters. A missing or
                        // mistyped field throws, and the caller receives null plus the exception
                        // message.
                        val detail = InvoiceDetail(
                            id = invObj.getInt("invoice_id"),
                            name = invObj.getString("invoice_name"),
                            code = invObj.getString("invoice_code"),
                            amount = invObj.getDouble("invoice_amount"),
                            status = invObj.getInt("invoice_status"),
                            addDate = invObj.getLong("invoice_add_date"),
                            editDate = invObj.getLong("invoice_edit_date"),
                            details = articles
                        )

                        mainHandler.post { callback(detail, null) }
                    } else {
                        val msg = obj.optString("message", "Unknown error")
                        mainHandler.post { callback(null, msg) }
                    }
                } catch (e: Exception) {
                    Log.e("InvoiceDetailsAPI", "Parse error: ${e.message}")
                    mainHandler.post { callback(null, e.message) }
                }
            }
        })
    }

    /**
     * Always answers with a PaymentResponse. Failures arrive as success=false with a message,
     * never as null.
     */
    fun payInvoice(
        token: String,
        invoiceId: Int,
        method: String,
        callback: (PaymentResponse) -> Unit
    ) {
        // The same token, invoice_id, payment_method and action values are sent both in this POST
        // form and in the URL query string below.
        val formBody = FormBody.Builder()
            .add("token", token)
            .add("invoice_id", invoiceId.toString())
            .add("payment_method", method)
            .add("action", "pay")
            .build()

        val request = Request.Builder()
            .url(
                "${BuildConfig.BASE_URL}/paylink_api.php".toHttpUrl().newBuilder()
                    .addQueryParameter("action", "pay")
                    .addQueryParameter("invoice_id", invoiceId.toString())
                    .addQueryParameter("token", token)
                    .addQueryParameter("payment_method", method)
                    .build()
            )
            .post(formBody)
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    callback(
                        PaymentResponse(
                            success = false,
                            message = e.localizedMessage ?: "Network Error"
                        )
                    )
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: "{}"
                    Log.d("PaymentAPI", "Response: $body")
                    val jsonObj = JSONObject(body)
                    // Only the exact string "success" counts. A missing status reads as an empty
                    // string and gives false.
                    val success = jsonObj.optString("status") == "success"
                    val msg = jsonObj.optString("message", "")
                    
                    // Optional fields stay null when their key is absent. If new_balance is
                    // present but not numeric, getDouble throws, and the catch reports failure
                    // even when status was success.
                    val url = if (jsonObj.has("payment_url")) jsonObj.getString("payment_url") else null
                    val balance = if (jsonObj.has("new_balance")) jsonObj.getDouble("new_balance") else null
                    val txNo = if (jsonObj.has("transaction_no")) jsonObj.getString("transaction_no") else null

                    mainHandler.post {
                        callback(
                            PaymentResponse(
                                success = success,
                                message = msg,
                                paymentUrl = url,
                                newBalance = balance,
                                transactionNo = txNo
                            )
                        )
                    }
                } catch (e: Exception) {
                    mainHandler.post {
                        callback(
                            PaymentResponse(
                                success = false,
                                message = e.localizedMessage ?: "Parse Error"
                            )
                        )
                    }
                }
            }
        })
    }

    /**
     * Reports true only when the reply has status "success" and payment_status "paid". The string
     * is null whenever a reply was parsed.
     */
    fun checkPaymentStatus(
        transactionNo: String,
        callback: (Boolean, String?) -> Unit
    ) {
        val request = Request.Builder()
            .url(
                "${BuildConfig.BASE_URL}/paylink_api.php".toHttpUrl().newBuilder()
                    .addQueryParameter("action", "check_payment")
                    .addQueryParameter("check_payment", transactionNo)
                    .build()
            )
            .build()

        ApiService.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(false, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: "{}"
                    val jsonObj = JSONObject(body)
                    val success = jsonObj.optString("status") == "success"
                    val paymentStatus = jsonObj.optString("payment_status")
                    
                    // For example, {"status":"success","payment_status":"pending"} gives
                    // callback(false, null), as does any parsed reply that is not both success and
                    // paid.
                    mainHandler.post { callback(success && paymentStatus == "paid", null) }
                } catch (e: Exception) {
                    mainHandler.post { callback(false, e.message) }
                }
            }
        })
    }
}
