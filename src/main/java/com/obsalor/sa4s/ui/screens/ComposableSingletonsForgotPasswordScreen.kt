/*
 * Supplies the back-arrow and email icons for the forgot-password screen as lambdas built once at
 * object initialization, so each recomposition reuses the same instances.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared, stateless composable lambdas used by the forgot-password screen.
object ComposableSingletonsForgotPasswordScreen {
    @Suppress("UNCHECKED_CAST")
    internal val backIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -130207656,
        false,
        @Composable {
            // Labeled "Back" so screen readers announce the navigation action.
            Icon(
                Icons.Default.ArrowBack,
                "Back"
            )
        }
    ) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal val emailIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1357842317,
        false,
        @Composable {
            // The null description marks the email glyph as decorative, so accessibility services
            // skip it.
            Icon(
                Icons.Default.Email,
                null
            )
        }
    ) as Function2<Composer, Int, Unit>
}
