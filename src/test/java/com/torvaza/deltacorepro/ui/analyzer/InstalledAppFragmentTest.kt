/*
 * Walks the app analyzer from the dashboard: the installed-app list sorted by name without regard
 * to case, a refresh that picks up a newly installed app, and the detail screen of one app with
 * its settings and uninstall buttons.
 */
package com.torvaza.deltacorepro.ui.analyzer

import android.Manifest.permission.CAMERA
import android.Manifest.permission.INTERNET
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.dashboard.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstalledAppFragmentTest {
    @get:Rule val d = Dashboard()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun rows(list: RecyclerView): List<View> {
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        // RecyclerView creates row views only during layout, so the list is laid out at 1080 by
        // 4000, tall enough here for every row to be a child.
        list.measure(exactly(1080), exactly(4000))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun analyzerListsTheInstalledAppsByNameRefreshesAndShowsOneAppsDetails() {
        d.install("com.example.zoo", "Zoo", "3.1", CAMERA, INTERNET)
        d.install("com.example.bee", "bee", "1.0", INTERNET)
        val activity = d.start()
        d.click(R.id.ll_appanalyzer)
        val list = d.screen.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Three rows are expected: the two apps installed here plus one more.
        d.idleUntil { list.adapter!!.itemCount == 3 }
        val names = rows(list).map { it.text(R.id.lbl_app_name) }
        // A case-sensitive sort would put Zoo before bee, since uppercase letters sort first, so
        // this check needs the lower-cased order.
        assertEquals(names.sortedBy { it.lowercase() }, names)
        val zoo = rows(list)[names.indexOf("Zoo")]
        // The count is 2 for Zoo's CAMERA and INTERNET, followed by the permissions label on a new
        // line.
        assertEquals("2\n" + activity.getString(R.string.permissions), zoo.text(R.id.lbl_app_permission_count))

        // The refresh is started by calling the screen's onRefresh directly instead of swiping.
        d.install("com.example.mango", "Mango", "1.0")
        (d.screen as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        d.idleUntil { list.adapter!!.itemCount == 4 }
        assertTrue("Mango" in rows(list).map { it.text(R.id.lbl_app_name) })

        rows(list).first { it.text(R.id.lbl_app_name) == "Zoo" }.performClick()
        d.idle()
        val detail = d.screen.requireView()
        assertEquals("Zoo\n" + activity.getString(R.string.temp_app_version, "3.1"), detail.text(R.id.appName))
        assertEquals("/data/app/com.example.zoo/base.apk", detail.text(R.id.appInstallLocation))
        assertEquals(activity.getString(R.string.temp_permissions, "Zoo"), detail.text(R.id.permissionHeader))
        // Each permission is printed with a newline after it, including the last.
        assertEquals("$CAMERA\n$INTERNET\n", detail.text(R.id.appPermissions))

        detail.findViewById<View>(R.id.btnAppInfo).performClick()
        val info = shadowOf(activity).nextStartedActivity
        // Both buttons use package: URIs of the chosen app, one for its settings details and one
        // for ACTION_DELETE.
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.example.zoo"), listOf(info.action, info.dataString))
        detail.findViewById<View>(R.id.btnAppUninstall).performClick()
        val uninstall = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DELETE, "package:com.example.zoo"), listOf(uninstall.action, uninstall.dataString))
    }
}
