/*
 * Holds one invoice's id, name, code, amount, status and timestamp.
 */
package com.obsalor.sa4s.data.api

data class InvoiceSummary(
    val id: Int,
    val name: String,
    val code: String,
    val amount: Double,
    val status: Int,
    val date: Long
)
