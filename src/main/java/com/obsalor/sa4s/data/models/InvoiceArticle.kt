/*
 * Plain record of one invoice line's title, details and amount.
 */
package com.obsalor.sa4s.data.models

data class InvoiceArticle(
    val title: String,
    val details: String,
    val amount: Double
)
