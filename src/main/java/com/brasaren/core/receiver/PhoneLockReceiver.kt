/*
 * Decodes the first PDU of an incoming SMS. If the phone-lock feature is enabled and the body
 * exactly equals AntiTheftManager's phone-lock code, it logs the match, and nothing else follows a
 * match.
 */
package com.brasaren.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telephony.SmsMessage
import com.brasaren.core.antitheft.AntiTheftManager
import timber.log.Timber

class PhoneLockReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    Timber.w("Sms received with action: ${intent?.action}")

    // The enabled check runs before any decoding, so with the feature off the message is never
    // parsed.
    if (context == null || intent == null || AntiTheftManager.isPhoneLockEnabled(context).not()) return

    (intent.extras?.get("pdus") as? Array<*>)?.get(0)?.let { pduObj ->
      if (pduObj is ByteArray) {
        val smsMessage = readMessage(pduObj, intent.extras!!)

        if ((smsMessage.displayMessageBody == AntiTheftManager.getPhoneLockCode(context))) {
          Timber.d("Ring alarm detected")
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
