/*
 * Callback shaped like ticket creation (service id, subject, message) that discards all three
 * arguments.
 */
package com.obsalor.sa4s.ui.screens

private object DashboardScreenNoOpTicketAction : (Int, String, String) -> Unit {
    override fun invoke(
        serviceId: Int,
        finalSubject: String,
        generatedMessage: String,
    ) = Unit
}
