/*
 * Hint text for the reply field: Arabic for "ar", English otherwise.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ReplyPlaceholder(lang: String) {
    Text(if (lang == "ar") "اكتب ردك هنا..." else "Write your reply...")
}
