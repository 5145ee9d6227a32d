/*
 * Asks the backend whether a newer app build exists by sending the installed version code. It
 * returns an `UpdateInfo` only when the server answers "update_available"; any other answer, and
 * any error, gives null.
 */
package com.obsalor.sa4s.data.api

import com.obsalor.sa4s.BuildConfig
import android.content.Context
import android.util.Log
import com.obsalor.sa4s.data.models.UpdateInfo
import com.obsalor.sa4s.utils.getAppVersionCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object UpdateApi {
    /**
     * `execute()` blocks, so the whole request runs on the IO dispatcher and callers can invoke
     * this from the main thread.
     */
    suspend fun checkForUpdate(context: Context): UpdateInfo? = withContext(Dispatchers.IO) {
        val client = ApiService.client
        val url = "${BuildConfig.BASE_URL}/check_version.php?version_code=${getAppVersionCode(context)}&cb=${System.currentTimeMillis()}"
        
        val request = Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Accept", "application/json")
            .build()
        
        Log.d("UpdateCheck", "Checking for update: ${request.url}")
        
        try {
            val response = client.newCall(request).execute()
            val responseJson = response.body?.string() ?: "{}"
            Log.d("UpdateCheck", "Response: $responseJson")
            
            val jsonObj = JSONObject(responseJson)
            val status = jsonObj.optString("status")
            
            // Any other status, including a missing one, falls through to the final null.
            if (status == "update_available") {
                val data = jsonObj.getJSONObject("data")
                
                var releaseNotesAr = data.optString("release_notes_ar", "")
                var releaseNotesEn = data.optString("release_notes_en", "")
                
                // When either flat note field is empty, the nested `release_notes` object fills it
                // in; if that object is missing, the exception is swallowed and the notes stay
                // empty.
                if (releaseNotesAr.isEmpty() || releaseNotesEn.isEmpty()) {
                    try {
                        val releaseNotes = data.getJSONObject("release_notes")
                        if (releaseNotesAr.isEmpty()) releaseNotesAr = releaseNotes.optString("ar", "")
                        if (releaseNotesEn.isEmpty()) releaseNotesEn = releaseNotes.optString("en", "")
                    } catch (e: Exception) {}
                }
                
                // `getInt`, `getString` and `getBoolean` throw when a required field is missing or
                // mistyped, so a partial `data` object results in null, not a partly filled
                // `UpdateInfo`.
                return@withContext UpdateInfo(
                    versionCode = data.getInt("latest_version_code"),
                    versionName = data.getString("latest_version_name"),
                    isForceUpdate = data.getBoolean("is_force_update"),
                    releaseNotesAr = releaseNotesAr,
                    releaseNotesEn = releaseNotesEn,
                    downloadUrl = data.getString("download_url"),
                    fileSize = data.optString("file_size", ""),
                    releaseDate = data.optString("release_date", "")
                )
            }
        } catch (e: Exception) {
            Log.e("UpdateCheck", "Error: ${e.message}")
        }
        
        // Null therefore covers "no update", network errors and malformed replies alike, and
        // callers cannot tell these cases apart.
        null
    }
}
