package com.obsalor.sa4s

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.obsalor.sa4s.ui.screens.SA4SApp

// Shared composable content: SA4SApp wrapped in the default MaterialTheme.
internal object ComposableSingletonsMainActivity {
  internal var appContent: @Composable () -> Unit = {
    SA4SApp()
  }

  /**
   * Reads appContent each time it runs, so reassigning appContent changes this content too.
   */
  internal var themedAppContent: @Composable () -> Unit = {
    MaterialTheme(content = ComposableSingletonsMainActivity.appContent)
  }
}
