/*
 * Tests how the dashboard tiles gate their screens behind grants, the dialog action classes, and
 * DashboardViewModel's list of installed apps. Anti-theft tiles ask for device admin, then
 * overlay, then auto-start, each in a dialog whose positive button starts the matching settings
 * screen; power latch skips device admin. Schedule scan asks for storage permissions, then
 * accessibility, then usage access; the app locker asks for usage access, then overlay. The
 * view-model test checks the Progress(true), Progress(false), Success sequence, the locked flags,
 * and a failure for an app no longer installed.
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Application
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.brasaren.core.SOS.SOSFragment
import com.brasaren.core.base.App
import com.brasaren.core.support.Outcome
import com.brasaren.core.util.SecurityManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.applocker.PatternFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule val d = Dashboard()

    private fun title(id: Int) = d.app.getString(id)

    @Test
    fun antiTheftTilesAskForDeviceAdminThenOverlayThenAutoStartBeforeOpening() {
        val activity = d.start()
        assertEquals(title(R.string.app_name), activity.supportActionBar!!.title)
        // The static getActivity() and the instance getActivity2() both return the launched
        // activity.
        assertTrue(DashboardActivity.getActivity() === activity && activity.getActivity2() === activity)
        d.click(R.id.ll_sos)
        assertEquals(title(R.string.dialog_title_device_admin), d.dialogTitle)
        d.press(WhichButton.POSITIVE)
        val admin = shadowOf(activity).nextStartedActivity
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.action)
        assertEquals(SecurityManager.getDeviceAdminComponent(activity),
                admin.getParcelableExtra<ComponentName>(DevicePolicyManager.EXTRA_DEVICE_ADMIN))

        d.deviceAdmin(true)
        d.click(R.id.ll_sos)
        assertEquals(title(R.string.dialog_title_screen_overlay), d.dialogTitle)
        // Taken before pressing, because the request code is recorded on the fragment that
        // launched the settings screen.
        val dashboard = d.screen
        d.press(WhichButton.POSITIVE)
        val overlay = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals("package:${activity.packageName}", overlay.dataString)
        // The overlay screen is started with request code 2002.
        assertEquals(2002, d.requestCode(dashboard))

        d.overlay(true)
        d.click(R.id.ll_sos)
        assertEquals(title(R.string.dialog_title_auto_start), d.dialogTitle)
        // Once the auto-start dialog's positive button has been pressed, the next tap opens the
        // SOS screen with no further dialog.
        d.press(WhichButton.POSITIVE)
        d.click(R.id.ll_sos)
        assertTrue(d.screen is SOSFragment)

        // Power latch alone goes without device admin.
        activity.onBackPressed()
        d.idle()
        d.deviceAdmin(false)
        d.click(R.id.ll_movement)
        assertEquals(title(R.string.dialog_title_device_admin), d.dialogTitle)
        d.press(WhichButton.NEGATIVE)
        d.click(R.id.ll_powerlatch)
        assertTrue(d.screen is PatternFragment)
    }

    @Test
    fun scanAndAppLockerTilesAskForTheirGrantsInTheirOrder() {
        // Usage access is denied explicitly, so its dialog comes up once storage and accessibility
        // are in place.
        d.usageAccess(false)
        val activity = d.start()
        d.click(R.id.ll_schedulescan)
        // Robolectric only records the runtime permission request, so the test grants the
        // permissions and delivers the result to the activity itself.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(d.app as Application).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        d.idle()
        assertEquals(title(R.string.dialog_title_accessibility_permission), d.dialogTitle)
        d.press(WhichButton.POSITIVE)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Accessibility counts as on once it is enabled and the app's own service is listed, which
        // moves the scan tile on to the usage-access step.
        Settings.Secure.putInt(activity.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "${activity.packageName}/com.brasaren.core.antitheft.BrasarenSecurityService")
        d.click(R.id.ll_schedulescan)
        assertEquals(title(R.string.dialog_title_app_usage_permission), d.dialogTitle)
        d.press(WhichButton.NEGATIVE)

        d.click(R.id.ll_applocker)
        assertEquals(title(R.string.dialog_title_app_usage_permission), d.dialogTitle)
        d.press(WhichButton.POSITIVE)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // Usage access is requested with code 1001 from the screen still showing, the dashboard.
        assertEquals(1001, d.requestCode(d.screen))

        d.usageAccess(true)
        d.click(R.id.ll_applocker)
        assertEquals(title(R.string.dialog_title_screen_overlay), d.dialogTitle)
        d.press(WhichButton.NEGATIVE)
        d.overlay(true)
        d.click(R.id.ll_applocker)
        assertTrue(d.screen is PatternFragment)
    }

    @Test
    fun dialogActionsOpenTheSettingsScreensAndClose() {
        val activity = d.start()
        val dashboard = d.screen as DashboardFragment
        // Shows a fresh dialog, runs the action as its button would, idles, and checks that the
        // action dismissed the dialog.
        fun press(action: (MaterialDialog) -> Unit) = MaterialDialog(activity).apply {
            show(); action(this); d.idle(); assertFalse(isShowing)
        }
        // Compares action, data URI and request code as one list, so a mismatch shows all three
        // together.
        fun forResult(action: String, code: Int, data: String?) {
            val intent = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(listOf(action, data, code), listOf(intent.action, intent.dataString, d.requestCode(dashboard)))
        }
        val pkg = "package:${activity.packageName}"
        press(UsagePermissionDialogAction(dashboard))
        // The usage-access screen gets no data URI; the overlay and write-settings screens get
        // this app's package URI.
        forResult(Settings.ACTION_USAGE_ACCESS_SETTINGS, 1001, null)
        press(ScreenOverlayDialogAction(dashboard))
        forResult(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 2002, pkg)
        press(WriteSettingsDialogAction(dashboard))
        forResult(Settings.ACTION_MANAGE_WRITE_SETTINGS, 4004, pkg)
        press(AccessibilityPermissionDialogAction(dashboard))
        val accessibility = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.action)
        // Accessibility settings are opened with startActivity rather than for a result, in a new
        // and cleared task.
        assertTrue(accessibility.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && accessibility.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Only the auto-start action stores anything: it turns the auto-start flag on.
        assertFalse(SecurityManager.isAutoStartEnabled(activity))
        press(AutoStartDialogAction(dashboard))
        assertTrue(SecurityManager.isAutoStartEnabled(activity))
    }

    @Test
    fun lockedFlagsMarkOnlyInstalledLockedAppsAndDetailsOfAnUnlistedAppFail() {
        d.install("com.example.bank", "Bank", "1.0")
        d.install("com.example.chat", "Chat", "2.0")
        SecurityManager.addToAppLocker(d.app, "com.example.bank")
        // A locked package that is not installed, to check that it never appears in the list.
        SecurityManager.addToAppLocker(d.app, "com.example.gone")
        val model = DashboardViewModel(d.app as Application)
        val lists = mutableListOf<Outcome<List<App>>>()
        // observeForever records every emission without a lifecycle owner.
        model.installedApps.observeForever { lists += it }
        // Waits for a Success. It checks that exactly Progress(true) then Progress(false) came
        // before it, returns the apps keyed by package, and clears the list so the next load is
        // checked from its start.
        fun loaded(): Map<String, App> {
            d.idleUntil { lists.lastOrNull() is Outcome.Success }
            assertEquals(listOf(Outcome.Progress<List<App>>(true), Outcome.Progress(false)), lists.dropLast(1))
            return (lists.last() as Outcome.Success).data.associateBy { it.packageName }.also { lists.clear() }
        }
        val apps = loaded()
        // Only the locked and installed package is flagged; the app's own package is listed too
        // and is not locked.
        assertEquals(listOf(true, false, false), listOf("com.example.bank", "com.example.chat", d.app.packageName).map { apps[it]!!.isLocked })
        assertFalse("com.example.gone" in apps)

        // A refresh drops what was uninstalled since, and its details are then a failure.
        shadowOf(d.app.packageManager).deletePackage("com.example.chat")
        model.fetchInstalledApps()
        assertFalse("com.example.chat" in loaded())
        val details = mutableListOf<Outcome<App>>()
        model.appDetail.observeForever { details += it }
        // Details for the package uninstalled above fail, while an installed one yields its label
        // as the name.
        model.getAppDetail("com.example.chat")
        d.idle()
        assertTrue(details.last() is Outcome.Failure)
        model.getAppDetail("com.example.bank")
        d.idle()
        assertEquals("Bank", (details.last() as Outcome.Success).data.name)
    }
}
