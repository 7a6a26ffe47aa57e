/*
 * Shows a switch card for the device tracker and keeps it in step with the enabled flag and
 * tracking code stored through AntiTheftManager. A chip tap reads the stored flag, flips it and
 * sends "enable_device_tracker" or "disable_device_tracker" to the anti-theft service. Turning on
 * with no stored code first opens a numeric code dialog, and its positive button stores the code
 * and flag, sets the chip and starts the service.
 */
package com.torvaza.deltacorepro.ui.devicetracker

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.widget.SwitchMaterialCard
import com.torvaza.deltacorepro.R

import kotlinx.android.synthetic.main.fragment_device_tracker.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class DeviceTrackerFragment : Fragment() {

    private val serviceScope = CoroutineScope(Dispatchers.Main + Job())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_device_tracker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The body runs only while a context is attached, and inside it this is that Context,
        // which receives the AntiTheftManager calls and startService.
        context?.apply {

            cardDeviceTracker.setChipEnabled(
                AntiTheftManager.isDeviceTrackerEnabled(this)
            )

            // The title is set once when the view is created: a stored code "1234" shows "Set
            // Tracking Code: 1234", and an empty one shows "Enable device tracker".
            cardDeviceTracker.setTitle( if (AntiTheftManager.getDeviceTrackingCode(activity!!).isNotEmpty()) {
                "Set Tracking Code: ${AntiTheftManager.getDeviceTrackingCode(activity!!)}"
            } else {
                "Enable device tracker"
            })

            cardDeviceTracker.setChipClickListener {
                // The action comes from the flag before it flips, so a tracker that is off sends
                // "enable_device_tracker".
                val isEnabled = AntiTheftManager.isDeviceTrackerEnabled(this)
                val action = if (!isEnabled) {
                    "enable_device_tracker"
                } else {
                    "disable_device_tracker"
                }


                // Turning on with no stored code leaves the chip off here; only the code dialog's
                // positive button sets it on, stores the flag and tells the service.
                if (isEnabled){
                    // Turning off leaves the stored code in place, so a later turn-on takes the
                    // else branch below and skips the dialog.
                    cardDeviceTracker.setChipEnabled(false)
                }else {
                    if (AntiTheftManager.getDeviceTrackingCode(activity!!).isEmpty()) {
                        // Here isEnabled is false, so checked is always true and the dialog's
                        // handler always enables.
                        showDeviceTrackingCode(!isEnabled, cardDeviceTracker)
                        return@setChipClickListener
                    }else{
                        cardDeviceTracker.setChipEnabled(true)
                    }
                }

                // The stored flag is flipped before the service is told.
                AntiTheftManager.enableDeviceTracker(this, !isEnabled)
                // From API 26 (O) on, the service is started with startForegroundService, and
                // older versions use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(AntiTheftManager.antiTheftServiceIntent(this, action))
                } else {
                    startService(AntiTheftManager.antiTheftServiceIntent(this, action))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun showDeviceTrackingCode(
        checked: Boolean,
        trackerCard: SwitchMaterialCard
    ) {
        // The old code is prefilled, and allowEmpty = false with waitForPositiveButton means the
        // handler runs only on a positive press with non-empty input of at most 4 characters.
        val oldCode = AntiTheftManager.getDeviceTrackingCode(activity!!)
        MaterialDialog(activity!!).show {
            title(text = "Set Device Tracking Detected Code")
            input(
                hint = "Enter 4 digit code",
                prefill = oldCode,
                inputType = InputType.TYPE_CLASS_NUMBER,
                maxLength = 4,
                waitForPositiveButton = true,
                allowEmpty = false
            ) { dialog, text ->

                val action = if (checked) {
                    "enable_device_tracker"
                } else {
                    "disable_device_tracker"
                }
                // The flag is stored and the service is started before the new code is saved at
                // the setDeviceTrackingCode call below.
                AntiTheftManager.enableDeviceTracker(activity!!, checked)
                cardDeviceTracker.setChipEnabled(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                   activity?.startForegroundService(AntiTheftManager.antiTheftServiceIntent(activity!!, action))
                } else {
                   activity?.startService(AntiTheftManager.antiTheftServiceIntent(activity!!, action))
                }

                AntiTheftManager.setDeviceTrackingCode(activity!!, text.toString())

                // The title is rebuilt from the stored value, so entering "5678" gives "Set
                // Tracking Code: 5678".
                trackerCard.setTitle("Set Tracking Code: ${AntiTheftManager.getDeviceTrackingCode(activity!!)}")
                activity?.let {
                    Toast.makeText(it, "Device Tracking Activated",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                AntiTheftManager.enableDeviceTracking(activity!!, true)
                dialog.dismiss()
            }

            // Cancelling only unchecks the card, and the stored flag and code stay as they were,
            // which leaves the tracker off.
            negativeButton(click = {
                trackerCard.isChecked = false
                it.dismiss()
            })

            // The dialog can be closed only through its two buttons, not by back or an outside
            // touch.
            cancelable(false)
            cancelOnTouchOutside(false)

        }
    }
}
