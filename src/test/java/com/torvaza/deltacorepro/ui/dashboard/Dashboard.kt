/*
 * JUnit rule shared by the dashboard tests. Before each test it starts a StandInServer and points
 * the "deltacore.server" property at it. After each test it stops the server, clears the property
 * and stops the app. In between, its helpers set device state through Robolectric shadows
 * (installed packages, device admin, overlay, usage access), launch DashboardActivity, and reach
 * the nav host's current fragment and the showing MaterialDialog. start() has to run first,
 * because screen, click and the dialog helpers go through the stored activity.
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.brasaren.core.util.SecurityManager
import com.torvaza.deltacorepro.R
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import com.torvaza.deltacorepro.ui.login.AccountTesting
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import standin.StandInServer

/** Test helpers for the dashboard's screens: the app's server stand-in, installed apps, grants, dialogs. */
class Dashboard : ExternalResource() {
    val app: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer
    lateinit var activity: DashboardActivity

    override fun before() {
        // The server is started with 0 and its address is read back from baseUrl() instead of
        // being assumed.
        server = StandInServer.start(0)
        System.setProperty("deltacore.server", server.baseUrl())
    }

    override fun after() {
        server.stop()
        System.clearProperty("deltacore.server")
        AccountTesting.stopApp()
    }

    /**
     * Keeps the activity for the other helpers and idles so the first nav destination is attached
     * before any lookup.
     */
    fun start(): DashboardActivity = AccountTesting.launch(DashboardActivity::class.java).also { activity = it; idle() }

    /** The fragment the dashboard's nav host shows now. */
    val screen: Fragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_dashboard_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * Idles after the click so that the navigation, dialogs and permission requests it triggers
     * have run before the caller checks.
     */
    fun click(id: Int) {
        screen.requireView().findViewById<View>(id).performClick()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, while background work (IO dispatcher, scans) goes on. */
    fun idleUntil(done: () -> Boolean) {
        // Up to 500 rounds of idle, check, and a 10 ms sleep, so roughly five seconds plus idle
        // time; the sleep gives background threads time, since idling the main looper does not run
        // them.
        repeat(500) { idle(); if (done()) return; Thread.sleep(10) }
        fail("timed out")
    }

    /**
     * Installs a package with the given label, version and requested permissions; with no
     * permissions passed, the array is empty.
     */
    fun install(pkg: String, label: String, version: String, vararg permissions: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            versionName = version
            requestedPermissions = arrayOf(*permissions)
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg; nonLocalizedLabel = label; sourceDir = "/data/app/$pkg/base.apk"
            }
        })

    /**
     * Turning admin on goes through the shadow; turning it off uses the platform's
     * removeActiveAdmin.
     */
    fun deviceAdmin(on: Boolean) = app.getSystemService(DevicePolicyManager::class.java).let {
        val admin = SecurityManager.getDeviceAdminComponent(app)
        if (on) shadowOf(it).setActiveAdmin(admin) else it.removeActiveAdmin(admin)
    }

    fun overlay(on: Boolean) = ShadowSettings.setCanDrawOverlays(on)

    /**
     * Sets the usage-stats app-op for this app's uid; MODE_IGNORED means the access is not
     * granted.
     */
    fun usageAccess(on: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, if (on) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED)

    /** The dialog on screen, if any. */
    val dialog: MaterialDialog?
        get() = (ShadowDialog.getLatestDialog() as? MaterialDialog)?.takeIf { it.isShowing }

    val dialogTitle: String?
        get() = dialog?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title)?.text?.toString()

    fun press(which: WhichButton) {
        // The !! fails the test when no MaterialDialog is showing.
        dialog!!.getActionButton(which).performClick()
        idle()
    }

    /** The request code [fragment] last passed to startActivityForResult (the activity sees another). */
    fun requestCode(fragment: Fragment): Int {
        // Reads FragmentManager's private mLaunchedFragments queue by reflection, so this depends
        // on the private field names in the androidx fragment library in use.
        val launched = FragmentManager::class.java.getDeclaredField("mLaunchedFragments")
            .apply { isAccessible = true }.get(fragment.parentFragmentManager) as java.util.ArrayDeque<*>
        return launched.peekLast()!!.let { info ->
            info.javaClass.getDeclaredField("mRequestCode").apply { isAccessible = true }.getInt(info)
        }
    }
}
