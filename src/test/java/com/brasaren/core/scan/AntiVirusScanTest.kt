package com.brasaren.core.scan

import android.app.Application
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AntiVirusScanTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun onlyFilesRightInsideAPackagesCacheNamedFoldersCount() {
        val data = File(Environment.getExternalStorageDirectory(), "Android/data")
        fun put(path: String, size: Int) = File(data, path).run { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }
        put("com.a/cache/x", 100)
        put("com.a/Cache-v2/y", 10)        // CACHE as a whole word, any case
        put("com.b/app_cache/z", 1000)     // '_' joins the word
        put("com.b/cachefiles/z", 1000)
        put("com.c/cache", 1000)           // a file, not a folder
        put("com.c/files/cache/z", 1000)   // not right under the package

        val scan = AntiVirusScan(app)
        runBlocking { scan.performAntiVirusScan() }
        shadowOf(Looper.getMainLooper()).idle()
        val packages = app.packageManager.getInstalledApplications(PackageManager.GET_META_DATA).size
        assertEquals(Status.Success(110, packages), scan.scanResultChannel().value)
    }
}
