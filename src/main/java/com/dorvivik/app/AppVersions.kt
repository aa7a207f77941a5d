/*
 * Reads the installed package's version name and code, falling back to fixed values when the
 * lookup throws or the name is null.
 */
package com.dorvivik.app

import android.os.Build

object AppVersions {
    fun getVersionName(context: android.content.Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (throwable: Throwable) {
            null
        } ?: "2.0.3"
    }

    fun getVersionCode(context: android.content.Context): Long {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28; older releases widen the int versionCode
            // instead.
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        } catch (throwable: Throwable) {
            2000300L
        }
    }
}
