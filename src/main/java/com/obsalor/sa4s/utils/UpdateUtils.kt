/*
 * Downloads an APK into the app's external downloads folder on the IO dispatcher and reports
 * whole-number percent progress on the main thread. It hands the file to the system installer
 * through a FileProvider content URI, but only if the file's package name and signing certificates
 * match the installed app. checkAndDownloadUpdate starts this flow whenever the two version
 * strings differ at all. Most download failures are caught inside downloadAndInstallApk, which
 * deletes the partial file and shows a toast instead of rethrowing.
 */
package com.obsalor.sa4s.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.os.Environment
import android.util.Log
import java.io.FileOutputStream
import java.net.URL

/**
 * وظائف مساعدة لإدارة تحديثات التطبيق
 */

/**
 * تحميل وتثبيت ملف APK باستخدام URLConnection
 */
suspend fun downloadAndInstallApk(context: Context, url: String, onProgress: (Int) -> Unit) {
    withContext(Dispatchers.IO) {
        // Declared outside the try so the catch block can delete a partial file; it stays null if
        // the failure happens before the file is created.
        var outputFile: File? = null // اجعلها خارج الـ try للوصول إليها في catch إذا لزم الأمر
        try {
            if (url.isEmpty()) {
                throw Exception("رابط التحميل غير صالح")
            }

            // استخدام مجلد التنزيلات الخاص بالتطبيق
            val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (downloadDir != null && !downloadDir.exists()) {
                downloadDir.mkdirs()
            }

            // إنشاء ملف باسم فريد لتجنب التضارب
            outputFile = File(downloadDir, "sa4s_update_${System.currentTimeMillis()}.apk")

            // حذف الملف الأثري إذا كان موجوداً
            if (outputFile.exists()) {
                // The millisecond timestamp in the name makes a clash unlikely, so this only
                // clears a leftover file with exactly the same name.
                outputFile.delete()
            }

            Log.d("UpdateManager", "بدء تحميل التحديث من: $url")
            Log.d("UpdateManager", "سيتم الحفظ في: ${outputFile.absolutePath}")

            // التحميل باستخدام URLConnection
            val connection = URL(url).openConnection()
            connection.connect()

            // الحصول على حجم الملف
            val fileLength = connection.contentLength
            // URLConnection reports -1 when the length is unknown or exceeds Int range, so such
            // responses are rejected before any bytes are written.
            if (fileLength <= 0) {
                throw Exception("فشل في الحصول على حجم الملف")
            }

            // Integer division truncates, so 5,000,000 bytes is logged as 4 MB.
            Log.d("UpdateManager", "حجم الملف: ${fileLength / 1024 / 1024} MB")

            // قراءة البيانات وكتابتها في الملف
            val input = connection.getInputStream()
            val output = FileOutputStream(outputFile)

            try {
                val buffer = ByteArray(8 * 1024)
                var bytesRead: Int
                var total = 0
                var lastProgress = -1

                // read returns -1 at end of stream, and the also block stores each chunk's byte
                // count for the write and the running total.
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    total += bytesRead

                    if (fileLength > 0) {
                        // Widening to Long before multiplying by 100 keeps large files from
                        // overflowing Int; for example, 4,096,000 of 8,192,000 bytes gives 50.
                        val progress = (total.toLong() * 100 / fileLength).toInt()
                        // Only a change in percent triggers a callback, so there are at most about
                        // 101 switches to Main instead of one per 8 KB chunk.
                        if (progress != lastProgress) {
                            withContext(Dispatchers.Main) {
                                onProgress(progress)
                                // إرسال رسالة لتتبع التقدم
                                Log.d("UpdateManager", "تقدم التحميل: $progress%")
                            }
                            lastProgress = progress
                        }
                    }
                }
            } finally {
                // The finally block closes both streams even if a read or write throws, so the
                // file can then be deleted by the outer catch.
                output.close()
                input.close()
            }

            Log.d("UpdateManager", "اكتمل التحميل بنجاح")

            // تأكد من أن الملف تم تحميله بالكامل
            if (outputFile.exists() && outputFile.length() > 0) {
                // Running the signer check before the installer means a mismatched APK goes to the
                // catch block and is deleted.
                if (!hasSameSigner(context, outputFile)) {
                    throw Exception("توقيع ملف التحديث غير مطابق لتوقيع التطبيق")
                }
                withContext(Dispatchers.Main) {
                    installApk(context, outputFile)
                }
            } else {
                throw Exception("ملف التحديث تالف أو غير مكتمل")
            }

        } catch (e: Exception) {
            // The exception is logged, the file removed and a toast shown, but it is not rethrown
            // to the caller.
            Log.e("UpdateManager", "خطأ في التحميل: ${e.message}", e)
            // حذف الملف التالف
            outputFile?.let {
                if (it.exists()) {
                    it.delete()
                    Log.d("UpdateManager", "تم حذف الملف التالف")
                }
            }

            withContext(Dispatchers.Main) {
                Toast.makeText(context, "فشل التحميل: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}

/**
 * التحقق من أن ملف APK يحمل اسم حزمة التطبيق ونفس توقيعه
 */
@Suppress("DEPRECATION")
private fun hasSameSigner(context: Context, file: File): Boolean {
    val pm = context.packageManager
    // A file that cannot be parsed as a package yields null, and the function returns false.
    val archive = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
    if (archive.packageName != context.packageName) return false
    val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
    // The comparison uses sets, so order is ignored but both must hold exactly the same
    // certificates; an archive with no signatures is rejected.
    val archiveSigs = archive.signatures?.toSet() ?: return false
    val installedSigs = installed.signatures?.toSet() ?: return false
    return archiveSigs.isNotEmpty() && archiveSigs == installedSigs
}

/**
 * تثبيت ملف APK مع معالجة الأخطاء
 */
fun installApk(context: Context, file: File) {
    try {
        if (!file.exists()) {
            Toast.makeText(context, "ملف التحديث غير موجود", Toast.LENGTH_LONG).show()
            return
        }

        Log.d("UpdateManager", "بدء تثبيت التحديث من: ${file.absolutePath}")
        Log.d("UpdateManager", "حجم الملف: ${file.length() / 1024 / 1024} MB")

        // التحقق من أذونات التثبيت للإصدارات الأحدث
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without the user's grant this opens the settings screen and returns, so the install
            // must be started again after permission is given.
            if (!context.packageManager.canRequestPackageInstalls()) {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                Toast.makeText(context, "يرجى السماح بتثبيت التطبيقات من مصادر غير معروفة", Toast.LENGTH_LONG).show()
                return
            }
        }

        val intent = Intent(Intent.ACTION_VIEW)

        // الحصول على Uri الملف عبر FileProvider
        val apkUri = try {
            // The authority must match a provider declared under this name; the rethrown exception
            // is turned into a toast by the outer catch.
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
        } catch (e: Exception) {
            Log.e("UpdateManager", "خطأ في FileProvider: ${e.message}")
            throw Exception("خطأ في إعدادات FileProvider. تأكد من وجود provider في AndroidManifest.xml باسم ${context.packageName}.fileprovider")
        }

        intent.setDataAndType(
            apkUri,
            "application/vnd.android.package-archive"
        )

        // The read grant lets the installer open the content URI, and NEW_TASK is needed when the
        // context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
        Log.d("UpdateManager", "تم بدء عملية التثبيت بنجاح")

    } catch (e: Exception) {
        Log.e("UpdateManager", "خطأ في التثبيت: ${e.message}", e)
        Toast.makeText(
            context,
            "فشل تثبيت التحديث: ${e.message}\n\n" +
                    "تأكد من:\n" +
                    "1. إعدادات FileProvider صحيحة\n" +
                    "2. أذونات التثبيت مفعلة",
            Toast.LENGTH_LONG
        ).show()
    }
}

/**
 * التحقق من وجود تحديث متاح وتحميله
 */
suspend fun checkAndDownloadUpdate(
    context: Context,
    downloadUrl: String,
    currentVersion: String,
    latestVersion: String,
    onProgress: (Int) -> Unit
): Boolean {
    return withContext(Dispatchers.IO) {
        try {
            // This is a plain string inequality, so any difference, including an older
            // latestVersion, starts a download.
            if (currentVersion != latestVersion) {
                downloadAndInstallApk(context, downloadUrl, onProgress)
                // True means a download was attempted, not that it succeeded, because
                // downloadAndInstallApk handles its own errors.
                true
            } else {
                Log.d("UpdateManager", "لا يوجد تحديث متاح")
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "التطبيق محدث بالفعل", Toast.LENGTH_SHORT).show()
                }
                false
            }
        } catch (e: Exception) {
            Log.e("UpdateManager", "خطأ في التحقق من التحديث", e)
            false
        }
    }
}
