/*
 * Watches incoming SMS while AntiTheftManager reports the ring alarm as active. When the first
 * PDU's body exactly equals the ring-alarm code, it starts SimChangeLockScreenOverlay through its
 * newIntent factory, passing true.
 */
package com.brasaren.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telephony.SmsMessage
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.antitheft.SimChangeLockScreenOverlay
import timber.log.Timber

class SmsReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    Timber.w("Sms received with action: ${intent?.action}")

    // With the ring alarm inactive the broadcast returns before any PDU is read.
    if (context == null || intent == null || AntiTheftManager.isRingAlarmActive(context).not()) return

    (intent.extras?.get("pdus") as? Array<*>)?.get(0)?.let { pduObj ->
      if (pduObj is ByteArray) {
        // Only the first segment is decoded, so a code split across PDUs will not match.
        val smsMessage = readMessage(pduObj, intent.extras!!)

        if ((smsMessage.displayMessageBody == AntiTheftManager.getRingAlarmCode(context))) {
          Timber.d("Ring alarm detected")
          context.startActivity(SimChangeLockScreenOverlay.newIntent(context, true))
        }
      }
    }
  }

  @Suppress("DEPRECATION")
  private fun readMessage(pduObj: ByteArray, bundle: Bundle): SmsMessage {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      SmsMessage.createFromPdu(pduObj, bundle.getString("format"))
    else
      SmsMessage.createFromPdu(pduObj)
  }
}
