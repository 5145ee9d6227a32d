/*
 * Holds one invoice's fields and its article lines; details defaults to an empty list.
 */
package com.obsalor.sa4s.data.api

import com.obsalor.sa4s.data.models.InvoiceArticle

data class InvoiceDetail(
    val id: Int,
    val name: String,
    val code: String,
    val amount: Double,
    val status: Int,
    val addDate: Long,
    val editDate: Long,
    val details: List<InvoiceArticle> = emptyList()
)
