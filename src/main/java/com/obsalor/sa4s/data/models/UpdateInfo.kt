package com.obsalor.sa4s.data.models

/**
 * Update information model
 */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val isForceUpdate: Boolean,
    val releaseNotesAr: String,
    val releaseNotesEn: String,
    val downloadUrl: String,
    val fileSize: String = "",
    val releaseDate: String = ""
)
