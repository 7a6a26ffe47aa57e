/*
 * Shows live details of the current Wi-Fi connection: a strength gauge plus SSID, RSSI, link
 * speed, addresses, BSSID, frequency, channel, a signal grade and DNS servers. onCreate binds the
 * views, asks for fine location permission and posts a Runnable on the handler. Each second that
 * Runnable rereads WifiManager and DhcpInfo and fills the views, formatting values through
 * intToIp, frequencyToChannel, getMacAddress and getWifiStrengthPercentage. onDestroy clears the
 * handler so the loop ends with the activity. The options menu opens the system Wi-Fi settings or
 * WifiListActivity.
 */
package com.torvaza.deltacorepro.wifi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.torvaza.deltacorepro.R;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PointerActivity extends AppCompatActivity {
    /**
     * onRequestPermissionsResult matches this code to tell this activity's permission request
     * apart from others.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 101;
    /**
     * Built on the thread that creates the activity, which is the main thread, so runnables posted
     * here may update views.
     */
    final Handler handler = new Handler();
    final int delay = 1000; // 1000 milliseconds == 1 second
    TextView ssid, rssi, signal, linkspeed, ipaddress, macaddress, gateway, subnet, bssid, frequency, channel, dns;
    Button ok;
    SeekBar seekBarSpeed;
    DhcpInfo dhcpInfo;
    PointerSpeedometer imageSpeedometer;
    /**
     * The answer arrives in onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS. On recent
     * Android versions WifiManager needs location permission before it reports the real SSID and
     * BSSID.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.checkSelfPermission(PointerActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        }
        ActivityCompat.requestPermissions(PointerActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            boolean granted = false;
            boolean backgroundGranted = false;
            // Scans the answered permissions for fine location. A negative result
            // (PERMISSION_DENIED is -1) stops the scan with granted still false, so the method
            // returns without starting updates.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] < 0) {
                        break;
                    } else {
                        granted = true;
                    }
                }
            }
            if (!granted) {
                return;
            }
            // backgroundGranted keeps its initial false, so a grant always leads to
            // handleForegroundLocationUpdates.
            if (backgroundGranted) {
                handleLocationUpdates();
            } else {
                handleForegroundLocationUpdates();
            }
        }
    }

    /**
     * DhcpInfo stores the first octet in the lowest byte, so each byte is masked out from low to
     * high. For example, 0x0101A8C0 gives 192.168.1.1. The 0xFF mask also cancels the sign
     * extension that the arithmetic shift brings to the top byte.
     */
    public String intToIp(int address) {
        return (address & 0xFF) + "." +
                ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "."
                + (address >> 24 & 0xFF);
    }
/**
 * Returns the channel of the given frequency in MHz. For example, 2437 gives "6" and 5180 gives "36".
 */
public String frequencyToChannel(int frequencyMhz) {
        if (frequencyMhz == 2484) return "14";
        // Below 5000 MHz the channel counts 5 MHz steps from 2407, which is the 2.4 GHz band. Up
        // to 5954 it counts from 5000, the 5 GHz band. From 5955 upward it counts from 5950, the 6
        // GHz band, so 5975 gives 5. Integer division drops any remainder.
        return "" + (frequencyMhz < 5000 ? (frequencyMhz - 2407) / 5 : frequencyMhz < 5955 ? (frequencyMhz - 5000) / 5 : (frequencyMhz - 5950) / 5);
    }
    private void handleLocationUpdates() {
    }

    private void handleForegroundLocationUpdates() {
    }

    @Override
    protected void onDestroy() {
        // Removing every callback and message stops the self-reposting refresh, which would
        // otherwise keep touching this activity's views after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pointer);
        setTitle("Wifi Intensity");

        imageSpeedometer = findViewById(R.id.imageSpeedometer);
        ssid = findViewById(R.id.ssid);
        rssi = findViewById(R.id.rssis);
        signal = findViewById(R.id.signal);
        linkspeed = findViewById(R.id.linkspeed);
        ipaddress = findViewById(R.id.ipaddress);
        macaddress = findViewById(R.id.macaddress);
        gateway = findViewById(R.id.gateway);
        subnet = findViewById(R.id.subnet);
        bssid = findViewById(R.id.bassid);
        frequency = findViewById(R.id.frequency);
        channel = findViewById(R.id.channel);
        dns = findViewById(R.id.dns);
        requestLocationPermission();
        ActionBar actionBar = getSupportActionBar();

// Define ColorDrawable object and parse color
// using parseColor method
// with color hash code as its parameter
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#0645A4"));

// Set BackgroundDrawable
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // This handler runs on the main looper, so the runnable can touch views. The runnable
        // re-posts itself, so the refresh repeats every 1000 ms until onDestroy removes it.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {

                        // Moves the gauge to the 0 to 90 percentage produced by
                        // getWifiStrengthPercentage.
                        imageSpeedometer.speedTo(getWifiStrengthPercentage(getApplicationContext()));

                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // DhcpInfo is reread on every tick, so the address, gateway, netmask and
                        // DNS follow a reconnect.
                        dhcpInfo = wifiManager.getDhcpInfo();
                        ssid.setText("" + wifiManager.getConnectionInfo().getSSID());
                        rssi.setText("" + wifiManager.getConnectionInfo().getRssi() + " dBm");
                        linkspeed.setText(wifiManager.getConnectionInfo().getLinkSpeed() + " Mbps");
                        gateway.setText(intToIp(dhcpInfo.gateway));
                        subnet.setText(intToIp(dhcpInfo.netmask));
                        ipaddress.setText(intToIp(dhcpInfo.ipAddress));
                        channel.setText(frequencyToChannel(wifiManager.getConnectionInfo().getFrequency()));
                        macaddress.setText(getMacAddress());
                        bssid.setText("" + wifiManager.getConnectionInfo().getBSSID());
                        frequency.setText(wifiManager.getConnectionInfo().getFrequency() + " MHz");

                        // Levels run from 0 to 4: 4 shows Excellent, 3 Good, 2 Fair, and 0 and 1
                        // show Weak.
                        int numberOfLevels = 5;
                        int signalLevel = WifiManager.calculateSignalLevel(
                                wifiManager.getConnectionInfo().getRssi(), numberOfLevels);
                        if (signalLevel >= 4) {
                            signal.setText("Excellent");
                        } else if (signalLevel > 2) {
                            signal.setText("Good");
                        } else if (signalLevel > 1) {
                            signal.setText("Fair");
                        } else
                            signal.setText("Weak");
                        // The two DNS servers go on separate lines. An unset server holds 0 and
                        // prints as 0.0.0.0.
                        dns.setText(intToIp(dhcpInfo.dns1) + "\n" + intToIp(dhcpInfo.dns2));
                        handler.postDelayed(this, delay);

                    }

                }, delay);


    }


    /**
     * Builds upper-case hex bytes, each followed by a colon, including the last one. For example,
     * bytes 0x0A 0x1B give "0A:1B:". Returns "" when there is no wlan0 interface or it has no
     * hardware address (Android 11+ hides it from apps), and "0" on SocketException.
     */
    public String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String macAddress = "";
            Iterator<NetworkInterface> iterator = interfaces.iterator();
            // only the wlan0 interface is read
            while (iterator.hasNext()) {
                NetworkInterface networkInterface = iterator.next();
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;

                // getHardwareAddress is called again for each byte. A null address skips the loop
                // and leaves macAddress as it was.
                for (int i = 0; networkInterface.getHardwareAddress() != null && i < networkInterface.getHardwareAddress().length; i++) {
                    // Masking with 0xFF turns the signed byte into 0 to 255 before hex conversion,
                    // so 0xAB prints as ab rather than ffffffab. Single digits get a leading zero
                    // below.
                    String hexByte = Integer.toHexString(networkInterface.getHardwareAddress()[i] & 0xFF);
                    if (hexByte.length() == 1) {
                        hexByte = "0" + hexByte;
                    }
                    macAddress = macAddress + hexByte.toUpperCase() + ":";
                }
            }
            return macAddress;
        } catch (SocketException e) {
            e.printStackTrace();
            return "0";
        }

    }

    /**
     * Splits the RSSI into 10 levels, 0 to 9, and scales level/10 to a percentage, so the result
     * runs from 0 to 90 in steps of 10. Level 7 gives 70.0. Any exception, for example from a null
     * WifiManager, yields 0.
     */
    public static float getWifiStrengthPercentage(Context context) {
        int level = 0;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 10);
        } catch (Exception e) {
            return 0F;
        }
        return (float) (level / 10.0 * 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.commenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Handled items fall through to return true after the switch, and unmatched ids go to
            // the superclass.
            case R.id.action_wifi:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;

              case R.id.action_wifilist:
                Intent myIntent = new Intent(getApplicationContext(), WifiListActivity.class);
                startActivity(myIntent);
                break;

            // The up arrow enabled in onCreate arrives as android.R.id.home and is treated as a
            // back press.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
