/*
 * Stores the app's security settings in one private SharedPreferences file and checks which system
 * permissions and device-admin states the app holds. The unlock pattern, the set of locked package
 * names, the cache-cleaner, panic-mode and auto-start flags and two panic mobile numbers each live
 * under their own key. Every accessor reopens the file, so the object holds no state of its own.
 * Locked-app edits are read-modify-write: a mutable copy is read, changed, then written back
 * synchronously. Permission checks go to AppOps, Settings, the auto-start helper library and
 * DevicePolicyManager.
 */
package com.brasaren.core.util

import android.Manifest
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.text.TextUtils

import androidx.annotation.RequiresApi

import com.brasaren.core.antitheft.BrasarenSecurityService
import com.brasaren.core.ext.appOpsManager
import com.brasaren.core.ext.devicePolicyManager
import com.brasaren.core.ext.findPreference
import com.brasaren.core.ext.putPreference
import com.brasaren.core.receiver.DeviceAdminReceiver
import com.judemanutd.autostarter.AutoStartPermissionHelper

object SecurityManager {
    
    private const val PREFERENCE = "security:prefs"
    private const val PREF_KEY_UNLOCK_PATTERN = "prefKeyUnlockPattern"
    private const val PREF_KEY_LOCKED_APPS = "prefKeyLockedApps"
    private const val PREF_KEY_CLEAN_CACHE_ENABLED = "prefKeyCleanCacheEnabled"
    private const val PREF_KEY_PANIC_MODE_ENABLED = "prefKeyIsPanicModeEnabled"
    private const val PREF_KEY_PANIC_MOBILE_1 = "prefKeyIsPanicMobile1"
    private const val PREF_KEY_PANIC_MOBILE_2 = "prefKeyIsPanicMobile2"
    private const val PREF_KEY_AUTO_START = "prefKeyHasAutoStart"

    const val MIN_PATTERN_DOTS = 4

    /**
     * Yields an empty string when no pattern was ever saved, which is how hasUnlockPattern tells
     * that none exists.
     */
    fun getUnlockPattern(context: Context)
        = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_UNLOCK_PATTERN, "")

    /**
     * The string is saved exactly as the caller passes it.
     */
    fun setUnlockPattern(context: Context, patternInString: String) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_UNLOCK_PATTERN, patternInString)
    }

    fun hasUnlockPattern(context: Context) = getUnlockPattern(context).isNotEmpty()

    /**
     * Returns a fresh HashSet copy, because the set returned by getStringSet must not be changed
     * in place. A null result also becomes an empty set.
     */
    fun getLockedApps(context: Context): HashSet<String> {
        val pref = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
        return pref.getStringSet(PREF_KEY_LOCKED_APPS, emptySet())?.toHashSet() ?: HashSet()
    }

    fun addToAppLocker(context: Context, packageName: String) {
        val lockedApps = getLockedApps(context)
        // Adding a package that is already locked skips the write entirely.
        if (!lockedApps.contains(packageName)) {
            lockedApps.add(packageName)
            saveLockedApps(context, lockedApps)
        }
    }

    fun removeFromAppLocker(context: Context, appPackageName: String) {
        val lockedApps = getLockedApps(context)
        // A package that is not in the set leaves storage untouched.
        if (!lockedApps.isEmpty() && lockedApps.contains(appPackageName)) {
            lockedApps.remove(appPackageName)
            saveLockedApps(context, lockedApps.toSet())
        }
    }

    /**
     * Writes the whole set at once, replacing whatever was stored under the key before.
     */
    private fun saveLockedApps(context: Context, lockedApps: Set<String>) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .edit()
            .apply {
                putStringSet(PREF_KEY_LOCKED_APPS, lockedApps)
            }.commit()
    }

    fun isCacheCleanerEnabled(context: Context): Boolean
        = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_CLEAN_CACHE_ENABLED, false)

    fun enableCacheCleaner(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_CLEAN_CACHE_ENABLED, isEnabled)
    }

    /**
     * Below API 26 it reports true without querying AppOps.
     */
    fun hasUsagePermission(context: Context): Boolean {
        var granted = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appOps = context.appOpsManager
            val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)

            // In default mode the app op defers to the manifest permission
            granted =  if (mode == AppOpsManager.MODE_DEFAULT) {
                // MODE_ALLOWED gives true; MODE_IGNORED or MODE_ERRORED give false; only
                // MODE_DEFAULT reaches this manifest check.
                context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
            } else mode == AppOpsManager.MODE_ALLOWED
        }
        return granted
    }

    /**
     * Before API 23 this permission is granted at install time, so it is reported as held.
     */
    fun canDrawOverlays(context: Context) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(context) else true

    /**
     * The same API 23 rule as canDrawOverlays applies to modifying system settings.
     */
    fun canWriteSettings(context: Context) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.System.canWrite(context) else true

    fun isAutoStartAvailable(context: Context): Boolean {
        return AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(context)
    }

    /**
     * Returns the helper's Boolean result for its attempt to open the vendor's auto-start screen.
     */
    fun openAutoStart(context: Context): Boolean {
        return AutoStartPermissionHelper.getInstance().getAutoStartPermission(context)
    }

    fun hasAccessibilityPermission(context: Context): Boolean {
        var accessibilityEnabled = 0
        try {
            // If the setting is missing, the value stays 0 and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(context.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED)
        } catch (ex: Settings.SettingNotFoundException) {
            ex.printStackTrace()
        }
        // Matches entries shaped
        // "<packageName>/com.brasaren.core.antitheft.BrasarenSecurityService" in the
        // colon-separated enabled-services setting, ignoring case.
        val serviceName = "${context.packageName}/${BrasarenSecurityService::class.java.canonicalName}"
        val splitter = TextUtils.SimpleStringSplitter(':')
        if (accessibilityEnabled == 1) {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)?.let { settingValue ->
                splitter.setString(settingValue)
                // Example: for a value
                // "a/b.C:pkg/com.brasaren.core.antitheft.BrasarenSecurityService" with pkg as this
                // package, the second entry matches and the method returns true.
                while (splitter.hasNext()) {
                    val accessibilityService = splitter.next()
                    if (accessibilityService.equals(serviceName, ignoreCase = true))
                        return true
                }
            }
        }
        return false
    }

    /**
     * This component is what isDeviceAdmin, isLockModeEnabled and enableLockMode expect to
     * receive.
     */
    fun getDeviceAdminComponent(context: Context): ComponentName {
        return ComponentName(context, DeviceAdminReceiver::class.java)
    }

    fun isDeviceAdmin(context: Context, componentName: ComponentName): Boolean {
        return context.devicePolicyManager.isAdminActive(componentName)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun isLockModeEnabled(context: Context, componentName: ComponentName): Boolean {
        // True only when this app's own package is in the lock-task list registered for that
        // admin.
        return context.devicePolicyManager.getLockTaskPackages(componentName).contains(context.packageName)
    }

    fun enableLockMode(context: Context, compName: ComponentName) {
        // Replaces the entire lock-task list with this single package.
        context.devicePolicyManager.setLockTaskPackages(compName, arrayOf(context.packageName))
    }

    fun isPanicModeEnabled(context: Context): Boolean
        = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_PANIC_MODE_ENABLED, false)

    fun enablePanicMode(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_PANIC_MODE_ENABLED, isEnabled)
    }

    /**
     * The number is stored without any validation; the getters return an empty string when it is
     * unset.
     */
    fun setPanicMobile1(context: Context, mobileNumber: String) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_PANIC_MOBILE_1, mobileNumber)
    }

    fun setPanicMobile2(context: Context, mobileNumber: String) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_PANIC_MOBILE_2, mobileNumber)
    }

    fun getPanicMobile1(context: Context)
        = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_PANIC_MOBILE_1, "")

    fun getPanicMobile2(context: Context)
        = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_PANIC_MOBILE_2, "")

    fun setAutoStart(context: Context, isEnabled: Boolean) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(PREF_KEY_AUTO_START, isEnabled)
    }

    fun isAutoStartEnabled(context: Context): Boolean
        = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
            .findPreference(PREF_KEY_AUTO_START, false)

    /**
     * On devices where the helper offers no auto-start screen, the permission counts as held.
     * Otherwise the answer comes from the flag saved by setAutoStart, not from the system.
     */
    fun hasAutoStartPermission(context: Context): Boolean {
        return if (isAutoStartAvailable(context)) isAutoStartEnabled(context)
        else true
    }
}
