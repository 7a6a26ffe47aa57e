/*
 * Measures how much cache space the installed apps use and clears it, posting every stage to one
 * of two LiveData channels. A scan posts Start, then one Progress per package with a percentage
 * and that app's info, then Success with the total bytes, or Failed. On API 26 and up, each
 * package's cache is read from StorageStatsManager on every storage volume. Earlier versions call
 * the package manager's getPackageSizeInfo by reflection and wait for its observer. Cleaning
 * deletes each app's external cache folder, then calls freeStorageAndNotify when CLEAR_APP_CACHE
 * is granted. Pauses of 300 ms per query block the calling thread.
 */
package com.brasaren.core.scan

import android.Manifest
import android.annotation.TargetApi
import android.app.Application
import android.app.usage.StorageStats
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageDataObserver
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.os.Build
import android.os.Environment
import android.os.Process
import android.os.StatFs
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume

import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.brasaren.core.ext.storageManager
import com.brasaren.core.ext.storageStatsManager
import com.brasaren.core.util.AppAnalyzer

import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern

import timber.log.Timber

class AntiVirusScan(
  private val context: Application
) : Scanner {

  /**
   * Both channels are fed with postValue so a worker thread can publish; LiveData keeps only the
   * latest pending value, so quick Progress posts may reach observers merged.
   */
  private val scanResultLiveData = MutableLiveData<Status>()
  override fun scanResultChannel(): LiveData<Status> {
    return this.scanResultLiveData
  }

  /**
   * During cleaning Complete can arrive twice: once from cleanCache itself and once from the
   * freeStorageAndNotify observer.
   */
  private val cleanResultLiveData = MutableLiveData<Status>()
  override fun cleanResultChannel(): LiveData<Status> {
    return this.cleanResultLiveData
  }

  @WorkerThread
  override suspend fun performAntiVirusScan() {
    // StorageStatsManager, used by the newer path, exists only from API 26 (O).
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      scanAppsFromOreo()
    } else {
      scanAppsBeforeOreo()
    }
  }

  @TargetApi(Build.VERSION_CODES.O)
  private fun scanAppsFromOreo() {
    scanResultLiveData.postValue(Status.Start)
    // Volumes are read once and reused for each package, so each package costs about 300 ms times
    // the volume count.
    val volumes: List<StorageVolume> = context.storageManager.storageVolumes
    val userHandle: UserHandle = Process.myUserHandle()

    try {
      val allPackages: List<ApplicationInfo> = context.packageManager
        .getInstalledApplications(PackageManager.GET_META_DATA)

      var totalCacheSize = 0L

      allPackages.forEachIndexed { index, applicationInfo ->
        var cacheSizeForPackage = 0L

        for(volume in volumes) {
          sleepQuietly(300)
          try {
            // A null volume uuid marks primary storage, which the stats query addresses as
            // StorageManager.UUID_DEFAULT.
            val uuid: UUID = if(volume.uuid == null) {
              StorageManager.UUID_DEFAULT
            } else {
              UUID.fromString(volume.uuid)
            }

            val storageStats: StorageStats = context.storageStatsManager.queryStatsForPackage(
              uuid, applicationInfo.packageName,  userHandle
            )

            // A volume whose query throws is logged and adds nothing, and the scan goes on with
            // the next volume.
            cacheSizeForPackage += storageStats.cacheBytes

          } catch (ex: PackageManager.NameNotFoundException) {
            Timber.e(ex)
          } catch (ex: Exception) {
            Timber.e(ex)
          }
        }

        totalCacheSize += cacheSizeForPackage
        // Example: index 4 of 20 packages gives 5 / 20 × 100 = 25. With no packages the loop body
        // never runs, so there is no division by zero.
        val progress = (((index+1).toFloat() / allPackages.size) * 100)
        val app = AppAnalyzer.getAppInfo(context, applicationInfo)
          .apply {
          // The app entry carries that package's cache summed over all volumes.
          this.cacheSize = cacheSizeForPackage
        }

        scanResultLiveData.postValue(Status.Progress(progress.toInt(), app))
      }

      // Measured once after the loop, from the files under the shared Android/data folder, and
      // added to the per-package total.
      val externalCacheSize = getCacheDirectorySize()

      scanResultLiveData.postValue(Status.Success(totalCacheSize + externalCacheSize, allPackages.size))
    } catch (ex: Exception) {
      Timber.e(ex, "Scanning failed")
      scanResultLiveData.postValue(Status.Failed(ex))
    }
  }

  private fun scanAppsBeforeOreo() {
    scanResultLiveData.postValue(Status.Start)

    var totalCacheSize = 0L
    // Here the package list is read outside the try, so an exception from it reaches the caller
    // and no Failed is posted.
    val allPackages: List<ApplicationInfo> = context.packageManager
      .getInstalledApplications(PackageManager.GET_META_DATA)

    try {
      allPackages.forEachIndexed { index, applicationInfo ->
        sleepQuietly(300)
        try {
          // Hidden API on the PackageManager implementation, reached via reflection
          val getPackageSizeInfo = context.packageManager::class.java.getMethod(
            "getPackageSizeInfo", String::class.java, IPackageStatsObserver::class.java
          )

          // Cache size and progress for this package are posted from the observer callback, and
          // the loop waits for it before the next package. A package whose stats fail is still
          // posted, with no cache size set.
          val statsDone = CountDownLatch(1)
          // The latch has no timeout, so the loop moves to the next package only after the
          // callback has counted it down.
          getPackageSizeInfo.invoke(context.packageManager, applicationInfo.packageName,
            object: IPackageStatsObserver.Stub() {
              override fun onGetStatsCompleted(pStats: PackageStats?, succeeded: Boolean) {
                val app = AppAnalyzer.getAppInfo(context, applicationInfo)
                if (pStats != null && succeeded) {
                  totalCacheSize += pStats.cacheSize
                  app.cacheSize = pStats.cacheSize
                }
                val progress = (((index + 1).toFloat() / allPackages.size) * 100)
                scanResultLiveData.postValue(Status.Progress(progress.toInt(), app))
                statsDone.countDown()
              }
            })
          statsDone.await()
        } catch (ex: Exception) {
          // If reflection or invoke throws, no Progress is posted for that package and the loop
          // continues.
          Timber.w(ex, "Package info not found: ${applicationInfo.packageName}")
        }
      }

      val externalCacheSize = getCacheDirectorySize()

      scanResultLiveData.postValue(Status.Success(totalCacheSize + externalCacheSize, allPackages.size))
    } catch (ex: Exception) {
      Timber.e(ex)
      scanResultLiveData.postValue(Status.Failed(ex))
    }
  }

  /**
   * An interrupt only ends the pause early; the exception is logged and work continues.
   */
  private fun sleepQuietly(timeInMillis: Long) {
    try {
      Thread.sleep(timeInMillis)
    } catch (ex: InterruptedException) {
      Timber.w(ex)
    }
  }

  /**
   * External folders are deleted before the system-wide free request, and Complete is posted even
   * if single deletions failed, since those are caught and only logged.
   */
  override suspend fun cleanCache() {
    try {
      cleanResultLiveData.postValue(Status.Start)
      val allPackages: List<ApplicationInfo> = context.packageManager
        .getInstalledApplications(PackageManager.GET_META_DATA)

      for(applicationInfo in allPackages) {
        val packageName: String = applicationInfo.packageName
        deletePackageExternalCache(packageName)
      }

      if (canCleanInternalCache()) {
        deleteInternalCache()
      }

      cleanResultLiveData.postValue(Status.Complete)
    } catch (ex: Exception) {
      Timber.e(ex, "Cache cleaning failed")
      cleanResultLiveData.postValue(Status.Failed(ex))
    }
  }

  private fun deletePackageExternalCache(packageName: String) {
    try {
      // The own external cache path has the own package name swapped for the target, e.g.
      // …/Android/data/<own package>/cache becomes …/Android/data/com.example.other/cache; every
      // match in the path is replaced, and a null cache dir skips the package.
      val targetPath = context.externalCacheDir?.absolutePath
        ?.replace(context.packageName, packageName)

      if (!targetPath.isNullOrEmpty()) {
        val targetFile = File(targetPath)
        // A missing folder or a plain file is left alone.
        if(targetFile.exists() && targetFile.isDirectory) {
          targetFile.deleteRecursively()
        }
      }
    } catch (ex: Exception) {
      Timber.w(ex, "Failed to clean external cache!")

    }
  }

  private fun deleteInternalCache() {
    try {
      // The amount requested is the data partition's full size, block count × block size, e.g.
      // 1,000,000 blocks × 4096 bytes ≈ 4.1 GB.
      val localPath = Environment.getDataDirectory().absolutePath
      val stat = StatFs(localPath)
      val triggerInternalCacheDelete = context.packageManager::class.java.getMethod(
        "freeStorageAndNotify",
        Long::class.javaPrimitiveType,
        IPackageDataObserver::class.java
      )

      triggerInternalCacheDelete.invoke(context.packageManager,
        (stat.blockCountLong * stat.blockSizeLong),
        object : IPackageDataObserver.Stub() {
          override fun onRemoveCompleted(packageName: String?, succeeded: Boolean) {
            cleanResultLiveData.postValue(Status.Complete)
          }
        }
      )

    } catch (ex: Exception) {
      Timber.w(ex, "Failed to clean internal cache!")
    }
  }

  /**
   * Same walk as getCacheDirectorySize, but each matching child of a package folder is deleted,
   * file or folder alike.
   */
  private fun deleteExternalCache() {
    Timber.d("Preparing to delete external cache")

    try {
      val rootDir = Environment.getExternalStorageDirectory().listFiles()
      // listFiles returns null for an unreadable folder; the resulting exception is caught, so the
      // walk stops there.
      for(file in rootDir) {

        //check for <sdcard>/Android/data/<packageName>/<cache dir>
        if(file.name.equals("Android", true) && file.isDirectory) {
          for(dataDir in file.listFiles()) {
            if(dataDir.name.equals("data", true) && dataDir.isDirectory) {
              for(packageDir in dataDir.listFiles()) {
                if (packageDir.isDirectory) {
                  for (cacheMaybe in packageDir.listFiles()) {
                    if(isCacheDirectory(cacheMaybe)) {
                      Timber.i("External cache directory found: ${cacheMaybe.name}")
                      cacheMaybe.deleteRecursively()
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (ex: Exception) {
      Timber.e(ex)
    }
  }

  private fun isCacheDirectory(file: File): Boolean {
    // Whole-word match on the upper-cased name: "cache" and "Cache-v2" match, but "img_cache" and
    // "mycache" do not, because "_" and letters are word characters.
    val pattern = Pattern.compile("\\bCACHE\\b")
    val matcher = pattern.matcher(file.name.uppercase(Locale.ENGLISH))
    return matcher.find()
  }

  /**
   * Walks <external>/Android/data/<package>/ and sums the files inside each cache folder, its
   * subfolders included. Any exception stops the walk and returns the partial total.
   */
  private fun getCacheDirectorySize(): Long {
    var totalSize = 0L
    try {
      val rootDir = Environment.getExternalStorageDirectory().listFiles()
      for(file in rootDir) {

        //check for <sdcard>/Android/data/<packageName>/<cache dir>
        if(file.name.equals("Android", true) && file.isDirectory) {
          for(dataDir in file.listFiles()) {
            if(dataDir.name.equals("data", true) && dataDir.isDirectory) {
              for(packageDir in dataDir.listFiles()) {
                if (packageDir.isDirectory) {
                  for (cacheMaybe in packageDir.listFiles()) {
                    // Unlike deleteExternalCache, only folders whose name matches are counted.
                    if(isCacheDirectory(cacheMaybe) && cacheMaybe.isDirectory) {
                      for(cacheDir in cacheMaybe.listFiles()) {
                        // walkTopDown on a plain file yields just that file, so loose files
                        // directly in the cache folder are counted too.
                        totalSize += cacheDir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (ex: Exception) {
      Timber.e(ex)
    }
    return totalSize
  }

  private fun canCleanInternalCache(): Boolean {
    // Before API 23 the ContextCompat form is used, as Context.checkSelfPermission exists only
    // from M.
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      (context.checkSelfPermission(
        Manifest.permission.CLEAR_APP_CACHE) == PackageManager.PERMISSION_GRANTED)
    } else {
      (ContextCompat.checkSelfPermission(
        context, Manifest.permission.CLEAR_APP_CACHE) == PackageManager.PERMISSION_GRANTED)
    }
  }

  private fun isExternalStorageWritable(): Boolean {
    // True only for a read-write mount; a read-only or absent volume gives false.
    return (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
  }
}
