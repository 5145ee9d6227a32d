package com.obsalor.sa4s.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.content.Context
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.api.TicketDetail

internal class OpenServiceSiteAction(
    private val context: Context,
    private val ticket: MutableState<TicketDetail?>,
) : () -> Unit {
    override fun invoke() {
        // The !! throws without a loaded ticket. A site that no app can open, such as one without
        // a scheme, makes the tap a no-op, as in TicketDetailServiceContent.
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(ticket.value!!.serviceSite)),
            )
        } catch (e: ActivityNotFoundException) {
        }
    }
}
