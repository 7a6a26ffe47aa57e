package com.torvaza.deltacorepro.wifi

import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.anastr.speedviewlib.PointerSpeedometer
import com.torvaza.deltacorepro.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiTest {
    @org.junit.After fun stopKoinTMP() = org.koin.core.context.stopKoin() // TMP
    private val wifi = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager)

    private fun connect(ssid: String?, rssi: Int, ip: Int) {
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also { info ->
            shadowOf(info).run { ssid?.let { setSSID(it) }; setRssi(rssi); setLinkSpeed(72); setBSSID("aa:bb:cc:dd:ee:ff"); setFrequency(2437) }
        })
        wifi.setDhcpInfo(DhcpInfo().apply { ipAddress = ip; gateway = ip and 0xFFFFFF or (1 shl 24); netmask = 0xFFFFFF; dns1 = 0x08080808 })
    }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun pointerShowsTheConnectionAndItsMenuListsTheScanResults() {
        ShadowWifiManager.setSignalLevelInPercent(1f)
        connect("Home", -45, 0x1401A8C0)
        val pointer = Robolectric.buildActivity(PointerActivity::class.java).setup().get()
        tick()
        assertEquals("\"Home\"", pointer.text(R.id.ssid))
        assertEquals("-45 dBm", pointer.text(R.id.rssis))
        assertEquals("Good", pointer.text(R.id.signal))
        assertEquals("72 Mbps", pointer.text(R.id.linkspeed))
        assertEquals("192.168.1.20", pointer.text(R.id.ipaddress))
        assertEquals("192.168.1.1", pointer.text(R.id.gateway))
        assertEquals("255.255.255.0", pointer.text(R.id.subnet))
        assertEquals("8.8.8.8\n0.0.0.0", pointer.text(R.id.dns))
        assertEquals("1", pointer.text(R.id.channel))
        assertEquals("2437 MHz", pointer.text(R.id.frequency))
        assertEquals(90f, pointer.findViewById<PointerSpeedometer>(R.id.imageSpeedometer).speed)

        shadowOf(pointer).clickMenuItem(R.id.action_wifilist)
        val listIntent = shadowOf(pointer).nextStartedActivity
        assertEquals(WifiListActivity::class.java.name, listIntent.component!!.className)
        wifi.setScanResults(listOf(
                ShadowScanResult.newInstance("Cafe", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]", -60, 5180),
                ShadowScanResult.newInstance("Old", "22:33:44:55:66:77", "[WPA-PSK-TKIP][ESS]", -70, 2412),
                ShadowScanResult.newInstance("Lab", "33:44:55:66:77:88", "[WEP][ESS]", -80, 2462)))
        val list = Robolectric.buildActivity(WifiListActivity::class.java, listIntent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rvWifi).apply { measure(exactly(1080), exactly(1920)); layout(0, 0, 1080, 1920) }
        assertEquals(listOf("Security: WPA2", "Security: WPA", "Security: WEP"),
                (0 until rows.childCount).map { (rows.getChildAt(it).findViewById<TextView>(R.id.txtSecurity)).text.toString() })
        val first = rows.getChildAt(0)
        assertEquals("Cafe [11:22:33:44:55:66]", first.findViewById<TextView>(R.id.txtwifi).text)
        assertEquals("Frequency: 5180 MHz", first.findViewById<TextView>(R.id.txtfrequency).text)
        assertEquals("-60dBm", first.findViewById<TextView>(R.id.txtLevel).text)
        assertEquals("90.0%", first.findViewById<TextView>(R.id.txtpercent).text)

        // Scanning again on demand shows what the new scan found.
        wifi.setScanResults(listOf(ShadowScanResult.newInstance("New", "44:55:66:77:88:99", "[ESS]", -50, 2412)))
        list.findViewById<Button>(R.id.btnScan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, rows.adapter!!.itemCount)
    }

    @Test
    fun withoutConnectionTheGaugeRestsAndTheSignalWordFollowsTheLevel() {
        ShadowWifiManager.setSignalLevelInPercent(0f)
        connect(null, -127, 0)
        val pointer = Robolectric.buildActivity(PointerActivity::class.java).setup().get()
        tick()
        assertEquals("<unknown ssid>", pointer.text(R.id.ssid))
        assertEquals("0.0.0.0", pointer.text(R.id.ipaddress))
        assertEquals("Weak", pointer.text(R.id.signal))
        assertEquals(0f, pointer.findViewById<PointerSpeedometer>(R.id.imageSpeedometer).speed)
        // Five levels (0..4): 2 is Fair, 3 and 4 are Good; the display follows every second.
        for ((percent, word) in listOf(0.5f to "Fair", 0.75f to "Good", 0.25f to "Weak")) {
            ShadowWifiManager.setSignalLevelInPercent(percent)
            tick()
            assertEquals(word, pointer.text(R.id.signal))
        }
    }
}
