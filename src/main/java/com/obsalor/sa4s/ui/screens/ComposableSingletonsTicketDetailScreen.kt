/*
 * Keeps six composable lambdas as single shared instances inside an object: five draw filled
 * Material icons and one adds space in a lazy list. Icon sizes range from 16 dp to 48 dp. Tints
 * come from the current theme, a fixed ARGB colour, or the default content colour.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsTicketDetailScreen {
    /**
     * Labelled "Reply" for accessibility and drawn at 28 dp, larger than the 24 dp default Icon
     * size.
     */
    val replyIcon: (@Composable () -> Unit) = @Composable {
        Icon(
            Icons.Default.QuestionAnswer,
            contentDescription = "Reply",
            modifier = Modifier.size(28.dp)
        )
    }

    /**
     * Uses the same arrow glyph as the service details back icon, but this one carries a "Back"
     * description for screen readers.
     */
    val backIcon: (@Composable () -> Unit) = @Composable {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = "Back"
        )
    }

    /**
     * Drawn at 16 dp, the smallest icon here, with the primary tint resolved from MaterialTheme
     * when drawn.
     */
    val copyIcon: (@Composable () -> Unit) = @Composable {
        Icon(
            Icons.Default.ContentCopy,
            contentDescription = "Copy",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The fixed colour does not follow the theme, so it stays the same under light and dark
     * schemes, and no content description is given.
     */
    val openSiteIcon: (@Composable () -> Unit) = @Composable {
        Icon(
            Icons.Default.OpenInNew,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color(0xFF4CAF50)
        )
    }

    /**
     * Adds 80 dp of height inside a lazy item, five times the 16 dp spacer in the service details
     * object.
     */
    val listEndSpacer: (@Composable LazyItemScope.() -> Unit) = @Composable {
        Spacer(modifier = Modifier.height(80.dp))
    }

    /**
     * Uses the same fixed ARGB colour as openSiteIcon, with full alpha. Change both together to keep
     * them matching.
     */
    val successIcon: (@Composable () -> Unit) = @Composable {
        // At 48 dp this is the largest icon in the object, twice the 24 dp default size.
        Icon(
            Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = Color(0xFF4CAF50)
        )
    }
}
