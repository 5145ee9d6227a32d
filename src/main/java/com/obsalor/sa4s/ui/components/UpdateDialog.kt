/*
 * Shows an update prompt for an UpdateInfo, worded in Arabic when lang is "ar" and in English
 * otherwise, and reports the user's choice only through onUpdate and onDismiss. The caller owns
 * the download: it passes isDownloading and a downloadProgress percentage back in, and this dialog
 * only draws them. While a download runs, both buttons are disabled and a progress bar with a
 * percentage line is added under the version details. The dialog never hides itself; it stays
 * until the caller stops composing it.
 */
package com.obsalor.sa4s.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.obsalor.sa4s.data.models.UpdateInfo

/** Offers the newer version; a forced update has no "Later" button and can't be closed by back or outside taps. */
@Composable
fun UpdateDialog(
    updateInfo: UpdateInfo,
    lang: String,
    isDownloading: Boolean,
    downloadProgress: Int,
    onDismiss: () -> Unit,
    onUpdate: () -> Unit
) {
    // Any lang other than "ar", including an empty one, gives English text and a left-to-right
    // layout.
    val ar = lang == "ar"
    // SA4SApp composes this dialog outside its right-to-left provider, so it follows lang itself.
    CompositionLocalProvider(LocalLayoutDirection provides if (ar) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        AlertDialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = !updateInfo.isForceUpdate,
                dismissOnClickOutside = !updateInfo.isForceUpdate
            ),
            title = { Text(if (ar) "تحديث جديد متوفر" else "Update Available") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The version name is always shown, in bold, whatever else is missing from
                    // updateInfo.
                    Text("${if (ar) "الإصدار" else "Version"}: ${updateInfo.versionName}", fontWeight = FontWeight.Bold)
                    // The red notice is the only on-screen sign that the update is forced; the
                    // missing Later button is the other.
                    if (updateInfo.isForceUpdate) {
                        Text(if (ar) "هذا التحديث إجباري" else "This update is required", color = Color.Red)
                    }
                    // Only the notes for the current language are shown; there is no fallback to
                    // the other language's notes when they are empty.
                    val notes = if (ar) updateInfo.releaseNotesAr else updateInfo.releaseNotesEn
                    // Empty notes, size or date fields are left out entirely instead of being
                    // shown with a blank value.
                    if (notes.isNotEmpty()) Text(notes)
                    if (updateInfo.fileSize.isNotEmpty()) Text("${if (ar) "الحجم" else "Size"}: ${updateInfo.fileSize}")
                    if (updateInfo.releaseDate.isNotEmpty()) Text("${if (ar) "التاريخ" else "Date"}: ${updateInfo.releaseDate}")
                    if (isDownloading) {
                        // downloadProgress is read as 0 to 100 and scaled to the bar's 0 to 1
                        // range; for example, 45 fills 0.45 of the width.
                        LinearProgressIndicator(progress = { downloadProgress / 100f }, modifier = Modifier.fillMaxWidth())
                        // The same raw number is printed, so 45 reads "Downloading... 45%".
                        Text("${if (ar) "جاري التحميل" else "Downloading"}... $downloadProgress%")
                    }
                }
            },
            confirmButton = {
                Button(onClick = onUpdate, enabled = !isDownloading) {
                    // Update Now stays disabled for as long as the caller reports a download, so
                    // onUpdate cannot start a second one.
                    Text(if (ar) "تحديث الآن" else "Update Now")
                }
            },
            dismissButton = if (updateInfo.isForceUpdate) null else {
                { TextButton(onClick = onDismiss, enabled = !isDownloading) { Text(if (ar) "لاحقاً" else "Later") } }
            }
        )
    }
}
