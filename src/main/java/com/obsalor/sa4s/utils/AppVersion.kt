package com.obsalor.sa4s.utils

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** The installed app's version name, from its package info. */
fun getAppVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

/** The installed app's version code, from its package info. */
fun getAppVersionCode(context: Context): Int =
    PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()
