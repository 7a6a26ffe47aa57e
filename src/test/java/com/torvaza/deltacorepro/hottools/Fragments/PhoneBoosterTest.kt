/*
 * Checks the memory and storage figures the junk cleaner shows, that boost ends other apps'
 * background processes and redraws RAM usage, and the unit chosen by
 * PhoneBooster.convertStorageSize.
 */
package com.torvaza.deltacorepro.hottools.Fragments

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.hottools.MainActivity
import com.torvaza.deltacorepro.ui.dashboard.Dashboard
import com.torvaza.deltacorepro.ui.login.AccountTesting
import com.torvaza.deltacorepro.ui.login.click
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class PhoneBoosterTest {
    @get:Rule val d = Dashboard()
    private val gb = 1L shl 30
    /**
     * Lazy, so the system service is fetched only when a test first uses it, after the rule has
     * been applied.
     */
    private val activityManager by lazy { shadowOf(d.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager) }

    private fun memory(total: Long, free: Long) =
            activityManager.setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = total; availMem = free })

    @Test
    fun junkCleanerTileShowsMemoryAndStorageAndBoostEndsTheOtherAppsProcesses() {
        memory(4 * gb, gb)
        // With the shadow's 4096-byte blocks, 262144 blocks are 1 GB and 65536 free blocks 256 MB,
        // so 768 MB are shown as used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 65536, 65536)
        d.install("com.example.game", "Game", "1.0")
        d.start()
        d.click(R.id.ll_junkcleaner)
        val cleaner = AccountTesting.launch(MainActivity::class.java, shadowOf(d.activity).nextStartedActivity)
        assertEquals("Phone Booster", cleaner.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.text)
        assertEquals(1, cleaner.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        val ram = cleaner.findViewById<TextView>(R.id.txtRam)
        // Used RAM is total minus available: 4 GB - 1 GB = 3.0 GB.
        assertEquals("RAM used: 3.0 GB / 4.0 GB", ram.text)
        assertEquals("Storage used: 768.0 MB / 1.0 GB", cleaner.findViewById<TextView>(R.id.txtStorage).text)

        // Free memory is raised before boost so the redrawn line proves boost reads memory again.
        memory(4 * gb, 2 * gb)
        cleaner.click(R.id.btnBoost)
        assertEquals("com.example.game", activityManager.backgroundPackage)
        assertEquals("RAM used: 2.0 GB / 4.0 GB", ram.text)
    }

    @Test
    fun sizesAreShownInTheLargestUnitUnder1024() {
        // Values divide by 1024 while a larger unit exists: 1023 stays in bytes, 1536 becomes 1.5
        // KB, and 2048 TB stays in TB, the largest unit.
        val shown = listOf(0L, 1023L, 1536L, 5L * gb / 2, 2048L * 1024 * gb).map {
            PhoneBooster.convertStorageSize(it).let { s -> "${s.value} ${s.suffix}" }
        }
        assertEquals(listOf("0.0 B", "1023.0 B", "1.5 KB", "2.5 GB", "2048.0 TB"), shown)
    }
}
