/*
 * Opens the dashboard for a profile with flag "1", using AntiTheftTestBase's app, launch and grant
 * helpers. It then calls the fragment's permission-checked intruder-selfie entry directly. The
 * first call asks for the camera. Once that is granted and the result is delivered with request
 * code 3, a MaterialDialog's positive button starts the add-device-admin screen. With admin
 * active, a second call navigates to patternFragment with antiTheftFeature set to
 * "INTRUDER_ALERT".
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.navigation.fragment.NavHostFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.brasaren.core.antitheft.AntiTheftTestBase
import com.brasaren.core.util.SecurityManager
import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class IntruderSelfieSettingsTest : AntiTheftTestBase() {

    @Test
    fun intruderSelfieSettingsAskForTheCameraAndDeviceAdminThenOpenThePattern() {
        SessionManager.createProfile(app, "Owner", "s3cret", "5550001111", "owner@example.com", flag = "1")
        val activity = launch(DashboardActivity::class.java)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_dashboard_fragment) as NavHostFragment
        // single() fails unless the nav host holds exactly one child fragment, the dashboard.
        val dashboard = host.childFragmentManager.fragments.single() as DashboardFragment

        dashboard.openIntruderSelfieSettingsWithPermissionCheck()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        grant(Manifest.permission.CAMERA)
        // The result is delivered to the fragment by hand, with request code 3, since Robolectric
        // shows no permission prompt.
        dashboard.onRequestPermissionsResult(3, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).nextStartedActivity.action)

        // Marks the app's admin component active, so the second call goes past the admin dialog.
        shadowOf(app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager)
            .setActiveAdmin(SecurityManager.getDeviceAdminComponent(app))
        dashboard.openIntruderSelfieSettingsWithPermissionCheck()
        assertEquals(R.id.patternFragment, host.navController.currentDestination!!.id)
        // The feature to protect reaches the pattern screen as a navigation argument.
        assertEquals("INTRUDER_ALERT", host.navController.currentBackStackEntry!!.arguments!!.getString("antiTheftFeature"))
    }
}
