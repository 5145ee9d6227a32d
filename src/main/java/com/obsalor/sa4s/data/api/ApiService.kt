package com.obsalor.sa4s.data.api

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The one OkHttp client every Api object shares. */
object ApiService {
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
}
