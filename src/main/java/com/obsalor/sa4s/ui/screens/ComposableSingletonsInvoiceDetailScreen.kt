/*
 * Provides the invoice detail screen's reusable composable pieces: back, close and download icons,
 * a spacer for the end of a lazy list, and an empty content block. Each is built once when the
 * object initializes and handed to the screen as a prebuilt lambda, so recompositions reuse the
 * same instance.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, stateless composable lambdas used by the invoice detail screen.
object ComposableSingletonsInvoiceDetailScreen {
    /**
     * Its key differs from the forgot-password screen's backIcon, even though both draw the same
     * arrow.
     */
    @Suppress("UNCHECKED_CAST")
    internal val backIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1785910910,
        false,
        @Composable {
            Icon(
                Icons.Default.ArrowBack,
                "Back"
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Takes a LazyItemScope receiver, so it fits a lazy list item slot, where it adds 80dp of
     * blank space after the last row.
     */
    @Suppress("UNCHECKED_CAST")
    internal val listEndSpacer: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            588360747,
            false,
            @Composable { _: LazyItemScope ->
                Spacer(Modifier.height(80.dp))
            }
        ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Draws nothing, so whatever slot receives it stays empty while still being given a non-null
     * lambda.
     */
    @Suppress("UNCHECKED_CAST")
    internal val emptyContent: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1061092368,
        false,
        @Composable {
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * This duplicates backIcon but keeps its own key, because each call site gets its own
     * singleton and keys must not collide.
     */
    @Suppress("UNCHECKED_CAST")
    internal val backIconAlt: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -574921490,
        false,
        @Composable {
            Icon(
                Icons.Default.ArrowBack,
                "Back"
            )
        }
    ) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal val closeIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1757939025,
        false,
        @Composable {
            // Described as "Close" so screen readers announce the action.
            Icon(
                Icons.Default.Close,
                "Close"
            )
        }
    ) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal val downloadIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1866922754,
        false,
        @Composable {
            // Described as "Download" so screen readers announce the action.
            Icon(
                Icons.Default.Download,
                "Download"
            )
        }
    ) as Function2<Composer, Int, Unit>
}
