package com.brasaren.core.scan

import com.brasaren.core.base.App

/**
 * What a scan or a cache clean reports while it runs and when it ends.
 */
sealed class Status {
    object Start : Status()
    object Complete : Status()
    data class Progress(val progress: Int, val app: App) : Status()
    data class Success(val totalCacheSize: Long, val totalScannedApps: Int) : Status()
    data class Failed(val e: Exception) : Status()
}
