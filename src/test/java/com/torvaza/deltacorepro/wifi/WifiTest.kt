/*
 * Tests the Wi-Fi detail screen and its scan list against Robolectric's shadow WifiManager.
 * connect seeds the connection, DHCP details and signal percentage the screens read. launch turns
 * animator durations to zero and then advances the main looper one second, so the screen's
 * periodic refresh has run once before anything is read. The first test opens the detail screen
 * from the dashboard tile, then the list from its menu, and rescans on demand. The second test
 * follows the signal word as the level changes, up to the screen's destruction.
 */
package com.torvaza.deltacorepro.wifi

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.anastr.speedviewlib.PointerSpeedometer
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.dashboard.Dashboard
import com.torvaza.deltacorepro.ui.login.AccountTesting
import com.torvaza.deltacorepro.ui.login.click
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiTest {
    @get:Rule val d = Dashboard()
    private val wifi by lazy { shadowOf(d.app.getSystemService(Context.WIFI_SERVICE) as WifiManager) }

    private fun connect(ssid: String?, rssi: Int, ip: Int, levelPercent: Float) {
        ShadowWifiManager.setSignalLevelInPercent(levelPercent)
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also { info ->
            shadowOf(info).run { ssid?.let { setSSID(it) }; setRssi(rssi); setLinkSpeed(72); setBSSID("aa:bb:cc:dd:ee:ff"); setFrequency(2437) }
        })
        wifi.setDhcpInfo(DhcpInfo().apply { ipAddress = ip; gateway = ip and 0xFFFFFF or (1 shl 24); netmask = 0xFFFFFF; dns1 = 0x08080808 })
    }

    /** Animations off, as on a test device: the gauge starts one every second, which would keep the looper busy for ever. */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent?): T {
        noAnimations()
        return AccountTesting.launch(type, intent).also { tick() }
    }

    /**
     * setDurationScale is not public API, so it is reached by reflection; a scale of 0 makes
     * animators end at once.
     */
    private fun noAnimations() =
        ReflectionHelpers.callStaticMethod<Unit>(ValueAnimator::class.java, "setDurationScale", ClassParameter.from(Float::class.javaPrimitiveType, 0f))

    /**
     * Moves the main looper's clock one second ahead, running whatever falls due, such as the
     * screen's once-a-second refresh.
     */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private val PointerActivity.gauge get() = findViewById<PointerSpeedometer>(R.id.imageSpeedometer).speed

    @Test
    fun wifiTileShowsTheConnectionAndItsMenuListsTheScanResults() {
        connect("Home", -45, 0x1401A8C0, 1f)
        d.start()
        d.click(R.id.ll_callblocker)
        val pointer = launch(PointerActivity::class.java, shadowOf(d.activity).nextStartedActivity)
        // 2437 MHz is channel 6 of the 2.4 GHz band.
        assertEquals(listOf("\"Home\"", "-45 dBm", "Excellent", "72 Mbps", "192.168.1.20", "192.168.1.1", "255.255.255.0",
                "8.8.8.8\n0.0.0.0", "6", "aa:bb:cc:dd:ee:ff", "2437 MHz"),
                listOf(R.id.ssid, R.id.rssis, R.id.signal, R.id.linkspeed, R.id.ipaddress, R.id.gateway, R.id.subnet,
                        R.id.dns, R.id.channel, R.id.bassid, R.id.frequency).map { pointer.text(it) })
        assertEquals(90f, pointer.gauge)

        shadowOf(pointer).clickMenuItem(R.id.action_wifilist)
        wifi.setScanResults(listOf(
                ShadowScanResult.newInstance("Cafe", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]", -60, 5180),
                ShadowScanResult.newInstance("Old", "22:33:44:55:66:77", "[WPA-PSK-TKIP][ESS]", -70, 2412),
                ShadowScanResult.newInstance("Lab", "33:44:55:66:77:88", "[WEP][ESS]", -80, 2462)))
        val list = launch(WifiListActivity::class.java, shadowOf(pointer).nextStartedActivity)
        val spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        // A RecyclerView creates its row views only during layout, so it is measured and laid out
        // as a 1080 px square before its children are read.
        val rows = list.findViewById<RecyclerView>(R.id.rvWifi).apply { measure(spec, spec); layout(0, 0, 1080, 1080) }
        // Each word comes from the capabilities string: [WPA2-PSK-CCMP] gives WPA2, [WPA-PSK-TKIP]
        // gives WPA and [WEP] gives WEP.
        assertEquals(listOf("Security: WPA2", "Security: WPA", "Security: WEP"), (0 until rows.childCount).map { rows.getChildAt(it).text(R.id.txtSecurity) })
        val first = rows.getChildAt(0)
        assertEquals(listOf("Cafe [11:22:33:44:55:66]", "Frequency: 5180 MHz", "-60dBm", "90.0%"),
                listOf(R.id.txtwifi, R.id.txtfrequency, R.id.txtLevel, R.id.txtpercent).map { first.text(it) })

        // Scanning again on demand shows what the new scan found.
        wifi.setScanResults(listOf(ShadowScanResult.newInstance("New", "44:55:66:77:88:99", "[ESS]", -50, 2412)))
        list.click(R.id.btnScan)
        // The tick lets the rescan's result reach the adapter; the rows are then laid out again so
        // that row 0 is rebound to the new network.
        tick()
        assertEquals(1, rows.adapter!!.itemCount)
        rows.apply { measure(spec, spec); layout(0, 0, 1080, 1080) }
        assertEquals("an open network in the row that showed WPA2", "Security: Open", rows.getChildAt(0).text(R.id.txtSecurity))
    }

    @Test
    fun withoutConnectionTheGaugeRestsAndTheSignalWordFollowsTheLevel() {
        connect(null, -127, 0, 0f)
        noAnimations()
        // Built directly rather than through launch so the controller is kept, to destroy the
        // screen later.
        val screen = Robolectric.buildActivity(PointerActivity::class.java).setup()
        val pointer = screen.get().also { tick() }
        assertEquals(listOf("<unknown ssid>", "0.0.0.0", "Weak"), listOf(R.id.ssid, R.id.ipaddress, R.id.signal).map { pointer.text(it) })
        assertEquals(0f, pointer.gauge)
        // Five levels (0..4): 4 is Excellent, 3 Good, 2 Fair, 0 and 1 Weak; the screen follows every second.
        for ((percent, word) in listOf(0.5f to "Fair", 0.75f to "Good", 0.25f to "Weak")) {
            ShadowWifiManager.setSignalLevelInPercent(percent)
            tick()
            assertEquals(word, pointer.text(R.id.signal))
        }
        screen.destroy()
        // Full strength would read Excellent, so Weak, left from the 0.25 step, shows that the
        // refresh stopped with the screen.
        ShadowWifiManager.setSignalLevelInPercent(1f)
        tick()
        assertEquals("a destroyed screen is refreshed no more", "Weak", pointer.text(R.id.signal))
    }
}
