/*
 * Holds two composable lambdas for the dashboard, a bottom-sheet drag handle and a gavel icon.
 * Each is created once when the object initializes, so every recomposition reuses the same
 * instance.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

// Shared, stateless composable lambdas used by the dashboard screen.
@OptIn(ExperimentalMaterial3Api::class)
object ComposableSingletonsDashboardScreen {
    /**
     * The cast lets callers invoke it directly with the active Composer and an int of change
     * flags.
     */
    @Suppress("UNCHECKED_CAST")
    internal val dragHandle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        573924060,
        false,
        @Composable {
            BottomSheetDefaults.DragHandle()
        }
    ) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal val disputeIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1278174836,
        false,
        @Composable {
            // The null description hides this icon from accessibility services, and its tint is a
            // fixed packed ARGB color rather than a theme color.
            Icon(
                Icons.Default.Gavel,
                null,
                tint = Color(
                    4292030255L
                )
            )
        }
    ) as Function2<Composer, Int, Unit>
}
