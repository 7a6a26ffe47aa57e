/*
 * Builds Intents that open system settings screens or system dialogs, and callers start them,
 * since nothing is launched here. Methods taking a package name address it with a package: URI,
 * passed either as the intent data or as the constructor URI.
 */
package com.brasaren.core.util

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi

object IntentFactory {

    fun usagePermissionIntent(): Intent {
        return Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
    }

    fun accessibilityIntent(): Intent {
        // NEW_TASK lets the intent start from a non-activity context. CLEAR_TASK only takes effect
        // together with NEW_TASK and clears any existing task for the settings screen first.
        return Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * The overlay and write-settings actions exist only from API 23, so callers must check the
     * version.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun screenOverlayIntent(packageName: String): Intent {
        val uri = Uri.parse("package:$packageName")
        return Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
    }

    fun deviceAdminIntent(compName: ComponentName): Intent {
        return Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).apply {
            putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName)
            putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "")
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun writeSettingsIntent(packageName: String): Intent {
        val uri = Uri.parse("package:$packageName")
        return Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri)
    }

    fun appDetailIntent(packageName: String): Intent {
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            this.data = Uri.parse("package:$packageName")
        }
    }

    fun deleteAppIntent(packageName: String): Intent {
        return Intent(Intent.ACTION_DELETE).apply {
            this.data = Uri.parse("package:$packageName")
        }
    }
}
