/*
 * Holds a login outcome; token, userId and message default to empty or zero.
 */
package com.obsalor.sa4s.data.api

data class LoginResult(
    val success: Boolean,
    val token: String = "",
    val userId: Int = 0,
    val message: String = ""
)
