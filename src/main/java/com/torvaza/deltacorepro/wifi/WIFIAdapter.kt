/*
 * Shows Wi-Fi scan results in a RecyclerView, one row per ScanResult. addData swaps in a new
 * result list, and the adapter creates rows from the item_wifi layout. Each row's holder fills in
 * the network name, frequency, security type, signal level in dBm, and an animated strength bar.
 */
package com.torvaza.deltacorepro.wifi

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar
import com.torvaza.deltacorepro.R
import kotlinx.android.synthetic.main.item_wifi.view.*

class WIFIAdapter(private var data: ArrayList<ScanResult> = arrayListOf()) :
        RecyclerView.Adapter<WIFIAdapter.HomeViewHolder>() {

    // The list is replaced rather than extended, and every row is redrawn because no individual
    // change is tracked.
    fun addData(results: List<ScanResult>) {
        data.clear()
        data.addAll(results)
        notifyDataSetChanged()
    }

    class HomeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bindScanResult(result: ScanResult) {
            with(itemView) {
                txtwifi.text = "${result.SSID} [${result.BSSID}]"
                txtfrequency.text = "Frequency: ${result.frequency} MHz"
                when {
                    // WPA2 must be tested before WPA, because any capabilities string containing
                    // "WPA2" also contains "WPA". A network matching no branch is shown as open.
                    result.capabilities.contains("WPA2") -> {
                        txtSecurity.text = "Security: WPA2"
                    }
                    result.capabilities.contains("WPA") -> {
                        txtSecurity.text = "Security: WPA"
                    }
                    result.capabilities.contains("WEP") -> {
                        txtSecurity.text = "Security: WEP"
                    }
                    else -> txtSecurity.text = "Security: Open"
                }
                txtLevel.text = "${result.level}dBm"
                // The text shows the Float as it is, so a level of 7 reads "70.0%".
                txtpercent.text = "${getWifiStrengthPercentage(context, result.level)}%"
                // The bar animates up from 0 each time a row is bound, and toInt drops any
                // fractional part.
                progress_bar_3.animateProgress(0,getWifiStrengthPercentage(context, result.level).toInt())

            }
        }

        // Maps the RSSI onto ten signal levels and returns the level as a percentage; 0 on failure.
        fun getWifiStrengthPercentage(context: Context, rssi: Int): Float {
            return try {
                val manager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // calculateSignalLevel returns 0 to 9 for ten levels, so the result runs from 0%
                // to 90%. For example, level 4 gives 4 / 10.0 * 100 = 40.0.
                val level = WifiManager.calculateSignalLevel(rssi, 10)
                ((level / 10.0) * 100).toFloat()
            } catch (e: Exception) {
                0.0F
            }
        }
    }


    // attachToRoot is false because the RecyclerView attaches the row view itself.
    fun inflate(viewGroup: ViewGroup, layoutResId: Int): View {
        return LayoutInflater.from(viewGroup.context)
                .inflate(layoutResId, viewGroup, false)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        return HomeViewHolder(inflate(parent, R.layout.item_wifi))
    }

    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
        holder.bindScanResult(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
