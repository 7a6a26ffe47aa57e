/*
 * Covers the scan screen reached from the dashboard: choosing a scan schedule, totalling installed
 * apps' caches and cleaning them. A Dashboard JUnit rule supplies the app and starts the
 * dashboard. It also provides helpers for clicks, dialogs and idling. Before each test the storage
 * permissions, an enabled accessibility service for this package, usage access and overlay
 * permission are set up. Cache files of known size are written under external storage, so the
 * totals shown can be checked against exact byte counts.
 */
package com.torvaza.deltacorepro.ui.scan

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Application
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.list.checkItem
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.dashboard.Dashboard
import com.torvaza.deltacorepro.utils.ProfileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScanFragmentTest {
    @get:Rule val d = Dashboard()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Writes a file of the given size at Android/data/<pkg>/cache/img under external storage,
     * creating the folders first.
     */
    private fun cacheFile(pkg: String, size: Int) =
        File(Environment.getExternalStorageDirectory(), "Android/data/$pkg/cache/img")
            .apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    @Before
    fun grantScan() {
        shadowOf(d.app as Application).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        // Accessibility is switched on, with this package's BrasarenSecurityService listed as an
        // enabled service.
        Settings.Secure.putInt(d.app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(d.app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "${d.app.packageName}/com.brasaren.core.antitheft.BrasarenSecurityService")
        d.usageAccess(true)
        d.overlay(true)
    }

    @Test
    fun scheduleIsStoredScanShowsTheTotalCacheThenCleanCacheClearsIt() {
        // The 1536-byte file is what the scan should total: 1536 / 1024 = 1.5 KB.
        d.install("com.example.cachey", "Cachey", "1.0")
        cacheFile("com.example.cachey", 1536)
        // The cleaner finds an installed app's external cache by putting its name in the app's own cache path.
        fun externalCache(pkg: String) = File(d.app.externalCacheDir!!.path.replace(d.app.packageName, pkg))
            .apply { mkdirs(); File(this, "img").writeBytes(ByteArray(10)) }
        // One directory belongs to an installed package and one to a package never installed;
        // cleaning must delete only the first.
        val cachey = externalCache("com.example.cachey")
        val notInstalled = externalCache("com.example.gone")

        val activity = d.start()
        d.click(R.id.ll_schedulescan)
        val scan = d.screen as ScanFragment
        assertEquals("Schedule for scan", d.dialogTitle)
        // Checking the item at index 1 and confirming stores start time 2 and shows Weekly Scan.
        d.dialog!!.checkItem(1)
        d.press(WhichButton.POSITIVE)
        assertEquals("2", ProfileManager.getStartTime(activity))
        val view = scan.requireView()
        assertEquals("Weekly Scan", view.text(R.id.txtscan))

        // The scan runs without a click after the schedule is chosen; the test idles until the
        // status reads Scan complete.
        d.idleUntil { view.text(R.id.lblScanStatus) == "Scan complete" }
        val installed = activity.packageManager.getInstalledApplications(0).size
        assertEquals("Total Cache\n1.5 KB", view.text(R.id.lblTotalJunk))
        // Total Scan equals the number of installed applications the package manager reports.
        assertEquals("Total Scan\n$installed", view.text(R.id.lblTotalScanItem))
        assertEquals("Clean Cache", view.text(R.id.lblScanResult))

        view.findViewById<View>(R.id.lblScanResult).performClick()
        d.idleUntil { view.text(R.id.lblScanResult) == "COMPLETED" }
        // Only the installed package's external cache is deleted; the other directory remains.
        assertEquals(listOf(false, true), listOf(cachey.exists(), notInstalled.exists()))
        assertEquals("Total Cache 0B", view.text(R.id.lblTotalJunk))
        // After cleaning, the total drops to 0B and the button is disabled.
        assertFalse(view.findViewById<View>(R.id.lblScanResult).isEnabled)

        // Back on the dashboard, its own observer reports the cleaning too.
        activity.onBackPressed()
        d.idle()
        assertEquals("COMPLETED\nTotal Cache 0B", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storedScheduleSkipsTheDialogAndACacheOf30BytesOrLessOffersNoCleaning() {
        // A stored start time of 3 skips the dialog and shows Monthly Scan.
        with(ProfileManager) { d.app.putPrefs(ProfileManager.PREFERENCE_PROFILE, ProfileManager.PREF_KEY_START_TIME, "3") }
        // A 30-byte cache counts as nothing: the total shows 0B and the clean button is hidden.
        cacheFile("com.example.tiny", 30)
        d.start()
        d.click(R.id.ll_schedulescan)
        assertNull(d.dialog)
        val view = d.screen.requireView()
        assertEquals("Monthly Scan", view.text(R.id.txtscan))
        assertEquals("Scan Now", view.text(R.id.lblScanResult))
        view.findViewById<View>(R.id.lblScanResult).performClick()
        d.idleUntil { view.text(R.id.lblScanStatus) == "Scan complete" }
        assertEquals("Total Cache\n0B", view.text(R.id.lblTotalJunk))
        assertEquals(View.GONE, view.findViewById<View>(R.id.lblScanResult).visibility)
    }
}
