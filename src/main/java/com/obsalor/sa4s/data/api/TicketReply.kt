package com.obsalor.sa4s.data.api

// نموذج رد التذكرة
data class TicketReply(
    val id: Int,
    val ticketId: Int,
    val message: String,
    val date: Long,
    val userName: String,
    val userId: Int,
    val replyType: Int,
    val isHiddenFromClient: Int // 0 = ظاهر, 1 = مخفي عن العميل
)
