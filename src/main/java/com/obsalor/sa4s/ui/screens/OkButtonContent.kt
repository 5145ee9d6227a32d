/*
 * Returns button content with an Arabic label when lang is "ar", else "OK".
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

fun OkButtonContent(lang: String) : @Composable (RowScope.() -> Unit) {
    return { Text(if(lang=="ar")"حسناً" else "OK") }
}
