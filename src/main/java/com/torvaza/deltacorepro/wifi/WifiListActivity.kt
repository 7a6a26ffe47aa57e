/*
 * Shows WifiManager's cached scan results at once and refreshes them on each
 * SCAN_RESULTS_AVAILABLE_ACTION broadcast. The receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.torvaza.deltacorepro.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvaza.deltacorepro.R

/**
 * Lists the Wi-Fi scan results through WIFIAdapter. The scan button asks for a new scan, and each
 * scan-results broadcast refreshes the list.
 */
class WifiListActivity : AppCompatActivity() {
    private val adapter = WIFIAdapter()
    private lateinit var wifiManager: WifiManager
    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = showResults()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_list)
        title = "Wifi List"
        // Taken from the application context, so the system service holds no reference to this
        // activity.
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        findViewById<RecyclerView>(R.id.rvWifi).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<Button>(R.id.btnScan).setOnClickListener { wifiManager.startScan() }
        // Registered before the first startScan, so the results broadcast of that scan cannot be
        // missed.
        registerReceiver(scanReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        // Fills the list with whatever results the system already holds, before any new scan
        // finishes.
        showResults()
        wifiManager.startScan()
    }

    /**
     * The adapter gets the whole current list each time; that list may be empty if no scan has
     * completed yet.
     */
    private fun showResults() = adapter.addData(wifiManager.scanResults)

    override fun onDestroy() {
        unregisterReceiver(scanReceiver)
        super.onDestroy()
    }
}
