/*
 * Listens for incoming SMS broadcasts and decodes only the first PDU. When that body exactly
 * equals AntiTheftManager's device tracking code, it reads the fused provider's last known
 * location on a coroutine. It then passes the coordinates, the sender's address and the session
 * email to LocationUpdateWorker.enqueue.
 */
package com.brasaren.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telephony.SmsMessage
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.tracker.LocationUpdateWorker
import com.brasaren.core.util.SessionManager
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import timber.log.Timber

class DeviceSmsReceiver : BroadcastReceiver() {
  /**
   * Main-dispatcher scope with its own Job, shared by every launch from this receiver instance;
   * onReceive returns before the launched work finishes.
   */
  private val receiverScope = CoroutineScope(Dispatchers.Main + Job())

  override fun onReceive(context: Context?, intent: Intent?) {
    Timber.w("Sms received with action: ${intent?.action}")

    if (context == null || intent == null) return

    (intent.extras?.get("pdus") as? Array<*>)?.get(0)?.let { pduObj ->
      if (pduObj is ByteArray) {
        // Only element 0 of the pdus array is decoded, so a multi-part message is compared using
        // its first segment alone.
        val smsMessage = readMessage(pduObj, intent.extras!!)

        // Plain string equality: any difference in case, spacing or extra text makes the match
        // fail.
        if ((smsMessage.displayMessageBody == AntiTheftManager.getDeviceTrackingCode(context))) {
          val sender = smsMessage.displayOriginatingAddress

          val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

          receiverScope.launch {
            // lastLocation can yield null, for example when no fix is cached, and then nothing is
            // enqueued.
            fusedLocationClient.lastLocation.await()?.let { location ->
              LatLng(location.latitude, location.longitude)
              // The reply target is the sender's address.
              LocationUpdateWorker.enqueue(
                context.applicationContext,
                sender,
                SessionManager.getEmail(context.applicationContext),
                location.latitude,
                location.longitude
              )
            }
          }

          Timber.d("Device Alert Detected")

        }
      }
    }
  }

  private fun findCurrentLocation() {
    Timber.d("Searching current location...")
  }

  @Suppress("DEPRECATION")
  private fun readMessage(pduObj: ByteArray, bundle: Bundle): SmsMessage {
    // From API 23 the PDU is decoded with the intent's format extra (3gpp or 3gpp2); older
    // releases only offer the single-argument overload.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      SmsMessage.createFromPdu(pduObj, bundle.getString("format"))
    else
      SmsMessage.createFromPdu(pduObj)
  }
}
