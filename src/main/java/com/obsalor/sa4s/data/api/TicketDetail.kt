/*
 * Holds one ticket's details as an immutable data class, with equality, copy and toString
 * generated from its properties.
 */
package com.obsalor.sa4s.data.api

/**
 * Only the first nine properties are required; omitted service and department fields default to
 * null, hasService to false and internalNotesCount to zero.
 */
data class TicketDetail(
    val id: Int,
    val title: String,
    val message: String,
    val status: Int,
    val priority: Int,
    val date: Long,
    val code: String,
    val lastReply: Long,
    val isRead: Int,
    val hasService: Boolean = false,
    val serviceId: Int? = null,
    val serviceName: String? = null,
    val serviceType: String? = null,
    val serviceSite: String? = null,
    val serviceEndDate: Long? = null,
    val departmentId: Int? = null,
    val departmentText: String? = null,
    val internalNotesCount: Int = 0,
)
