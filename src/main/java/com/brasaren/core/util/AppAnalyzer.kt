package com.brasaren.core.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.brasaren.core.base.App

object AppAnalyzer {

    /**
     * Every installed package keyed by package name, ordered by label (ignoring case), then by
     * package name, so each load gives the same order.
     */
    fun installedApps(context: Context): LinkedHashMap<String, App> {
        val apps = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .map { getAppInfo(context, it) }
            .sortedWith(compareBy({ it.name.lowercase() }, { it.packageName }))
        return apps.associateByTo(LinkedHashMap()) { it.packageName }
    }

    /**
     * Label, icon, version name, install path and requested permissions of one package.
     */
    fun getAppInfo(context: Context, applicationInfo: ApplicationInfo): App {
        val pm = context.packageManager
        val packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS)
        return App(
            name = pm.getApplicationLabel(applicationInfo).toString(),
            packageName = applicationInfo.packageName,
            icon = pm.getApplicationIcon(applicationInfo),
            version = packageInfo.versionName ?: "",
            path = applicationInfo.sourceDir ?: "",
            permissions = packageInfo.requestedPermissions?.toList() ?: listOf()
        )
    }
}
