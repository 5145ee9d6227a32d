/*
 * Holds a payment outcome; the URL, new balance and transaction number default to null.
 */
package com.obsalor.sa4s.data.api

data class PaymentResponse(
    val success: Boolean,
    val message: String,
    val paymentUrl: String? = null,
    val newBalance: Double? = null,
    val transactionNo: String? = null
)
