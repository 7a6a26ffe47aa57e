package com.torvaza.deltacorepro.hottools.Fragments

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.hottools.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class PhoneBoosterTest {
    @org.junit.After fun stopKoinTMP() = org.koin.core.context.stopKoin() // TMP
    private val app = RuntimeEnvironment.getApplication()
    private val gb = 1L shl 30

    private fun memory(total: Long, free: Long) = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = total; availMem = free })

    @Test
    fun junkCleanerShowsMemoryAndStorageAndBoostEndsTheOtherAppsProcesses() {
        memory(4 * gb, gb)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 65536, 65536)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.game" }
        })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Phone Booster", activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.text)
        assertEquals(1, activity.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        val ram = activity.findViewById<TextView>(R.id.txtRam)
        assertEquals("RAM used: 3.0 GB / 4.0 GB", ram.text)
        assertEquals("Storage used: 768.0 MB / 1.0 GB", activity.findViewById<TextView>(R.id.txtStorage).text)

        memory(4 * gb, 2 * gb)
        activity.findViewById<Button>(R.id.btnBoost).performClick()
        assertEquals("com.example.game", shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).backgroundPackage)
        assertEquals("RAM used: 2.0 GB / 4.0 GB", ram.text)
    }

    @Test
    fun sizesAreShownInTheLargestUnitUnder1024() {
        val shown = listOf(0L, 1023L, 1536L, 5L * gb / 2, 2048L * 1024 * gb).map {
            PhoneBooster.convertStorageSize(it).let { s -> "${s.value} ${s.suffix}" }
        }
        assertEquals(listOf("0.0 B", "1023.0 B", "1.5 KB", "2.5 GB", "2048.0 TB"), shown)
    }
}
