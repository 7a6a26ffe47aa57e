/*
 * Checks that AntiVirusScan reports every app with the cache size from StorageStatsManager and
 * adds to the total only files lying directly inside a cache-named folder under a package folder
 * of Android/data. The scan runs on its own thread while the main thread idles until the LiveData
 * channel posts Success.
 */
package com.brasaren.core.scan

import android.app.Application
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import com.torvaza.deltacorepro.ui.dashboard.Dashboard
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import java.util.UUID
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AntiVirusScanTest {
    @get:Rule val d = Dashboard()

    @Test
    fun scanReportsEachAppWithItsCacheAndAddsOnlyFilesRightInsideCacheNamedFolders() {
        d.install("com.example.cachey", "Cachey", "1.0")
        d.install("com.example.zzz", "Zzz", "1.0")
        val volume = StorageVolumeBuilder("sd", Environment.getExternalStorageDirectory(), "SD", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build()
        shadowOf(d.app.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        // Only the cachey app gets stats, 2048 cache bytes on this volume, so it is the only app
        // with a nonzero cache below.
        shadowOf(d.app.getSystemService(StorageStatsManager::class.java)).addStorageStats(
            UUID.fromString(volume.uuid), "com.example.cachey", Process.myUserHandle(), StorageStats().apply { cacheBytes = 2048 })
        val data = File(Environment.getExternalStorageDirectory(), "Android/data")
        fun put(path: String, size: Int) = File(data, path).run { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }
        put("com.a/cache/x", 100)
        put("com.a/Cache-v2/y", 10)        // CACHE as a whole word, any case
        put("com.b/app_cache/z", 1000)     // '_' joins the word
        put("com.b/cachefiles/z", 1000)
        put("com.c/cache", 1000)           // a file, not a folder
        put("com.c/files/cache/z", 1000)   // not right under the package

        val scan = AntiVirusScan(d.app as Application)
        val statuses = mutableListOf<Status>()
        scan.scanResultChannel().observeForever { statuses += it }
        // The scan runs on another thread so the test thread stays free to idle the main looper,
        // where the posted statuses arrive.
        thread { runBlocking { scan.performAntiVirusScan() } }
        d.idleUntil { statuses.lastOrNull() is Status.Success }
        assertEquals(Status.Start, statuses.first())
        val progress = statuses.filterIsInstance<Status.Progress>()
        // The last app's progress may merge into the result, which LiveData posts right after it.
        assertEquals(listOf(33, 66), progress.take(2).map { it.progress })
        assertEquals(mapOf("com.example.cachey" to 2048L), progress.associate { it.app.packageName to it.app.cacheSize }.filterValues { it > 0 })
        // Added files are 100 bytes from cache/x and 10 from Cache-v2/y, giving 2048 + 110 bytes
        // over three apps.
        assertEquals(Status.Success(2048L + 110, 3), statuses.last())
    }
}
