/*
 * A close icon that hides the PDF preview by setting the caller's shared showPdfViewer state to
 * false, so composables reading that state recompose without the viewer.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
fun PdfViewerCloseButton(showPdfViewer: MutableState<Boolean>) {
    IconButton(onClick = { showPdfViewer.value = false }) {
        // The black tint is fixed and does not follow the theme colours.
        Icon(Icons.Default.Close, contentDescription = "Close PDF Preview", tint = Color.Black)
    }
}
