/*
 * Declares only a private log tag, under the JVM class name AccountDataCleanerKt.
 */
@file:JvmName("AccountDataCleanerKt")

package com.dorvivik.core.network.cache

private const val TAG = "ETV_ACCOUNT_WIPE"
