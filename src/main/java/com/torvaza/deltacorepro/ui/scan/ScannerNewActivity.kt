package com.torvaza.deltacorepro.ui.scan

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.MeeProtectActivity

/**
 * Reads one barcode (the IMEI) and hands its text back by local broadcast: to the sign-up form
 * when started with "keys" = "SignUp", else to the sign-in screen. Then it finishes.
 */
class ScannerNewActivity : MeeProtectActivity(), BarcodeCallback {

    private val barcodeView by lazy { findViewById<DecoratedBarcodeView>(R.id.barcodeScanner) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner_new)
        barcodeView.decodeSingle(this)
    }

    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    override fun onPause() {
        barcodeView.pause()
        super.onPause()
    }

    override fun barcodeResult(result: BarcodeResult) {
        val intent = if (intent.getStringExtra("keys") == "SignUp") {
            Intent("custom-event-name").putExtra("messages", result.text)
        } else {
            Intent("custom-event-names").putExtra("message", result.text)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        finish()
    }
}
