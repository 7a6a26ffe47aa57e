/*
 * Shows the SIM-change alert settings: a chip that turns the alert on or off and two text fields
 * for alert numbers. When the view is created, it fills the chip and fields from the flag and
 * numbers stored in AntiTheftManager. Tapping the chip flips the stored flag. When the alert is
 * turned on, it also records the identifiers of the current SIM cards. It then starts the
 * anti-theft service with an enable or disable action. Each edit to a number field launches a
 * coroutine that saves that field's text after a short pause.
 */
package com.torvaza.deltacorepro.ui.simchange

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.ext.subscriptionManager
import com.brasaren.core.ext.telephonyManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.MeeProtectFragment
import kotlinx.android.synthetic.main.fragment_sim_change.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SimChangeFragment : MeeProtectFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sim_change, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The number fields can be edited only while the alert is enabled, both here and after
        // each toggle.
        val isAlertEnabled = AntiTheftManager.isSimChangeAlertEnabled(context!!)

        cardSimChange.setChipEnabled(isAlertEnabled)
        txtSimChangeAlertNumber1.isEnabled = isAlertEnabled
        txtSimChangeAlertNumber2.isEnabled = isAlertEnabled

        txtSimChangeAlertNumber1.setText(AntiTheftManager.getSimChangeAlertNumber1(context!!))

        txtSimChangeAlertNumber2.setText(AntiTheftManager.getSimChangeAlertNumber2(context!!))

        cardSimChange.setChipClickListener {
            // The toggle reads the stored flag rather than the chip's state. For example, a stored
            // false leads to enabling, registering the SIMs and sending the ENABLE action.
            val wasAlertEnabled = AntiTheftManager.isSimChangeAlertEnabled(context!!)
            AntiTheftManager.enableSimChangeAlert(activity!!, !wasAlertEnabled)
            cardSimChange.setChipEnabled(!wasAlertEnabled)
            // SIM identifiers are registered before the service is started, so the service
            // receives the enable action after registration.
            if (!wasAlertEnabled) registerSimSerialNumbers()
            val serviceAction =
                if (!wasAlertEnabled) "com.brasaren.meecorelib.antitheft:ENABLE_SIM_CHANGE" else "com.brasaren.meecorelib.antitheft:DISABLE_SIM_CHANGE"
            context?.apply {
                val intent = AntiTheftManager.antiTheftServiceIntent(context!!, serviceAction)
                // From Android O on, the service is started with startForegroundService; older
                // versions use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(intent)
                else startService(intent)
            }

            txtSimChangeAlertNumber1.isEnabled = !wasAlertEnabled
            txtSimChangeAlertNumber2.isEnabled = !wasAlertEnabled
        }

        txtSimChangeAlertNumber1.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change launches its own coroutine in the fragment's lifecycle scope, and
                // earlier launches are not cancelled. So every keystroke leads to its own save 300
                // ms later.
                lifecycleScope.launch {
                    // Short pause before the number is saved
                    delay(300)
                    // Null or empty text is saved as an empty string.
                    val text = if (s.isNullOrEmpty()) "" else s
                    AntiTheftManager.setSimChangeAlertNumber1(context!!, text.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        txtSimChangeAlertNumber2.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This works the same way as the first field's watcher, but saves to the second
                // alert number.
                lifecycleScope.launch {
                    // Short pause before the number is saved
                    delay(300)
                    val text = if (s.isNullOrEmpty()) "" else s
                    AntiTheftManager.setSimChangeAlertNumber2(context!!, text.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    private fun registerSimSerialNumbers() {
        context?.apply {
            // From Android 5.1 on, each active subscription contributes its ICC ID. A null
            // subscription list gives an empty list.
            val simIds = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                subscriptionManager.activeSubscriptionInfoList?.map { it.iccId } ?: emptyList()
            } else {
                // On older versions, the list always holds exactly one entry, which may be an
                // empty string. So the toast can only appear on Android 5.1 and later.
                listOf(telephonyManager.simSerialNumber ?: "")
            }

            if (simIds.isNotEmpty()) AntiTheftManager.registerSimCard(this, simIds)
            else Toast.makeText(this, "No active sim found", Toast.LENGTH_SHORT).show()
        }

    }

}
