/*
 * Writes each edited email text, unchanged and unvalidated, into the shared state holder.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

class EmailChangeHandler(private val email: MutableState<String>) {
    operator fun invoke(newEmail: String) {
        email.value = newEmail
    }
}
