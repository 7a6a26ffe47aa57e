/*
 * Handles SIM state broadcasts while the SIM-change alert is enabled. When the state extra reports
 * LOADED, it starts the anti-theft service with a verify-SIM-change action, as a foreground
 * service from Android 8.0. Any other state, including a missing extra, is only logged.
 */
package com.brasaren.core.receiver

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresPermission
import com.brasaren.core.antitheft.AntiTheftManager
import timber.log.Timber

class SimChangeReceiver : BroadcastReceiver() {

  companion object {
    private const val ACTION_SIM_STATE_CHANGE = "android.intent.action.SIM_STATE_CHANGED"
    private const val EXTRA_SIM_STATE = "ss"
    private const val SIM_STATE_LOADED = "LOADED"
  }

  @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
  override fun onReceive(context: Context?, intent: Intent?) {
    Timber.w("SimChangeReceiver: ${intent?.action}")
    val ctx = context ?: return

    // Checked before the intent is inspected, so a disabled alert ignores every broadcast.
    if (!AntiTheftManager.isSimChangeAlertEnabled(ctx)) return

    intent?.let {

      if (it.action != ACTION_SIM_STATE_CHANGE) return

      val simState = it.getStringExtra(EXTRA_SIM_STATE)
      Timber.d("Sim state: $simState")

      if (SIM_STATE_LOADED == simState) {
        verifySimChange(ctx)
      } else {
        Timber.e("No phone number available in TelePhonyManager")
      }
    }
  }

  private fun verifySimChange(context: Context) {
    Timber.w("Sim card change detected...")
    AntiTheftManager.antiTheftServiceIntent(context, "com.brasaren.meecorelib.antitheft:VERIFY_SIM_CHANGE")
      .also { serviceIntent ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          // Background service starts are restricted from API 26, so the foreground variant is
          // used there. The started service must then call startForeground promptly.
          context.startForegroundService(serviceIntent)
        else
          context.startService(serviceIntent)
      }
  }
}
