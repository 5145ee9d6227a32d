/*
 * Holds three composable lambdas as single shared instances in an object, so each caller gets the
 * same slot content instead of a new lambda. Two draw filled Material icons and one adds vertical
 * space inside a lazy list.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsServiceDetailsScreen {
    /**
     * No content description is given, so accessibility services get no label, and the default
     * content colour is used as the tint.
     */
    val backIcon: (@Composable () -> Unit) = @Composable {
        Icon(
            Icons.Default.ArrowBack,
            contentDescription = null
        )
    }

    /**
     * The tint is read from MaterialTheme when the lambda runs, so it follows whatever colour
     * scheme is current where it is placed.
     */
    val siteIcon: (@Composable () -> Unit) = @Composable {
        Icon(
            Icons.Default.Language,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The LazyItemScope receiver means it can only be used as lazy list item content, where it
     * adds 16 dp of height.
     */
    val listEdgeSpacer: (@Composable LazyItemScope.() -> Unit) = @Composable {
        Spacer(modifier = Modifier.height(16.dp))
    }
}
