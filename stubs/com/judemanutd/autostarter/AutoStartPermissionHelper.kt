// Stand-in for autostarter's AutoStartPermissionHelper: finds and opens the device maker's auto-start settings screen.
package com.judemanutd.autostarter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import java.util.Locale

class AutoStartPermissionHelper private constructor() {

    /** True when this device's maker has an auto-start screen installed here. */
    fun isAutoStartPermissionAvailable(context: Context): Boolean = screens(context).isNotEmpty()

    /** Opens the first installed auto-start screen; false when there is none or it can't be opened. */
    fun getAutoStartPermission(context: Context): Boolean {
        for (intent in screens(context)) {
            try {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            } catch (e: RuntimeException) {
                // not exported or gone since the lookup: try the next one
            }
        }
        return false
    }

    private fun screens(context: Context): List<Intent> {
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        val maker = Build.MANUFACTURER.lowercase(Locale.ROOT)
        val components = SCREENS.entries
            .filter { (names, _) -> brand in names || maker in names }
            .flatMap { it.value }
        return components
            .map { Intent().setComponent(ComponentName(it.first, it.second)) }
            .filter { context.packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty() }
    }

    companion object {
        private val instance = AutoStartPermissionHelper()

        fun getInstance(): AutoStartPermissionHelper = instance

        /** Maker names (brand or manufacturer) to the package and activity of their auto-start screens. */
        private val SCREENS: Map<List<String>, List<Pair<String, String>>> = mapOf(
            listOf("xiaomi", "redmi", "poco") to listOf(
                "com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity"
            ),
            listOf("letv") to listOf(
                "com.letv.android.letvsafe" to "com.letv.android.letvsafe.AutobootManageActivity"
            ),
            listOf("huawei", "honor") to listOf(
                "com.huawei.systemmanager" to "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                "com.huawei.systemmanager" to "com.huawei.systemmanager.optimize.process.ProtectActivity"
            ),
            listOf("oppo", "realme") to listOf(
                "com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                "com.coloros.safecenter" to "com.coloros.safecenter.startupapp.StartupAppListActivity",
                "com.oppo.safe" to "com.oppo.safe.permission.startup.StartupAppListActivity"
            ),
            listOf("vivo", "iqoo") to listOf(
                "com.vivo.permissionmanager" to "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                "com.iqoo.secure" to "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
            ),
            listOf("asus") to listOf(
                "com.asus.mobilemanager" to "com.asus.mobilemanager.entry.FunctionActivity"
            ),
            listOf("oneplus") to listOf(
                "com.oneplus.security" to "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"
            ),
            listOf("samsung") to listOf(
                "com.samsung.android.lool" to "com.samsung.android.sm.ui.battery.BatteryActivity"
            )
        )
    }
}
