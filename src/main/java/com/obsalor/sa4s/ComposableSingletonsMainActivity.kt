package com.obsalor.sa4s

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.obsalor.sa4s.ui.screens.SA4SApp

// Shared composable content: SA4SApp wrapped in the default MaterialTheme.
internal object `ComposableSingletons$MainActivityKt` {
  internal var `lambda-1`: @Composable () -> Unit = {
    SA4SApp()
  }

  /**
   * Reads lambda-1 each time it runs, so reassigning lambda-1 changes this content too.
   */
  internal var `lambda-2`: @Composable () -> Unit = {
    MaterialTheme(content = `ComposableSingletons$MainActivityKt`.`lambda-1`)
  }
}
