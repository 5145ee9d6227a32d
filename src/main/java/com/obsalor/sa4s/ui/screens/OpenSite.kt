package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

fun openSite(
    site: String,
    context: Context
): () -> Unit {
    return {
        val url = if (!site.startsWith("http")) {
            "http://$site"
        } else site
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }
}
