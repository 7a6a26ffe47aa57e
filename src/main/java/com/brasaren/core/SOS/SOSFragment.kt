/*
 * Shows a panic (SOS) toggle card and two emergency phone fields, and reads and writes their state
 * through AntiTheftManager. When the view is created, it reads the stored panic flag to set the
 * card's title and chip and to show or hide the contact fields, then fills both fields from the
 * stored numbers. Tapping the chip inverts the flag: it updates the card, sends an enable or
 * disable action to the anti-theft service, stores the new flag, and re-reads it for the chip.
 * Each edit to a phone field schedules a save of its trimmed text half a second later.
 */
package com.brasaren.core.SOS

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.brasaren.core.R
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.widget.SwitchMaterialCard
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SOSFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_panic_button, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This value is read once and only drives the initial screen; the click listener below
        // reads the stored flag again on every tap.
        val panicMode = AntiTheftManager.isPanicModeEnabled(requireActivity())

        requireView().findViewById<SwitchMaterialCard>(R.id.enableSOS).setChipEnabled(AntiTheftManager.isPanicModeEnabled(requireActivity()))

        if(panicMode){
            requireView().findViewById<SwitchMaterialCard>(R.id.enableSOS).setTitle("SOS ON")
        }else{
            requireView().findViewById<SwitchMaterialCard>(R.id.enableSOS).setTitle("SOS OFF")
        }
        showContactArea(panicMode)

        requireView().findViewById<TextInputEditText>(R.id.txtSOSMobile1).setText(AntiTheftManager.getPanicMobile1(requireContext()))
        requireView().findViewById<TextInputEditText>(R.id.txtSOSMobile2).setText(AntiTheftManager.getPanicMobile2(requireContext()))

        requireView().findViewById<SwitchMaterialCard>(R.id.enableSOS).setChipClickListener {
            // This shadows the outer panicMode with the currently stored value, so repeated taps
            // keep alternating. For example, stored false gives the title "SOS ON", sends the
            // enable action and stores true.
            val panicMode = AntiTheftManager.isPanicModeEnabled(requireActivity())
            if(! panicMode) {
                requireView().findViewById<SwitchMaterialCard>(R.id.enableSOS).setTitle("SOS ON")
                requireView().findViewById<SwitchMaterialCard>(R.id.enableSOS).setChipEnabled(true)
                takeAction("com.brasaren.meecorelib.antitheft:ENABLE_PANIC_BUTTON")
            } else {
                requireView().findViewById<SwitchMaterialCard>(R.id.enableSOS).setTitle("SOS OFF")
                requireView().findViewById<SwitchMaterialCard>(R.id.enableSOS).setChipEnabled(false)
                takeAction("com.brasaren.meecorelib.antitheft:DISABLE_PANIC_BUTTON")
            }
            // The contact button and the contact area follow the new state, which is the inverse
            // of the value read at the tap.
            requireView().findViewById<MaterialButton>(R.id.btnSetContact).isEnabled = !panicMode
            showContactArea(!panicMode)
            // The flag is stored before the next line so that the chip reflects the persisted
            // value rather than only the value assumed above.
            AntiTheftManager.enablePanicMode(requireContext(), !panicMode)
            requireView().findViewById<SwitchMaterialCard>(R.id.enableSOS).setChipEnabled(AntiTheftManager.isPanicModeEnabled(requireActivity()))
        }


        val mobile1 =  requireView().findViewById<TextView>(R.id.txtSOSMobile1)
        mobile1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change launches its own delayed save and none is cancelled. Typing
                // "12" saves "1" and then "12", each 500 ms after its keystroke. Because the
                // delays are equal, the last launch finishes last and leaves the latest text
                // stored.
                lifecycleScope.launch {
                    delay(500)
                    // Null text is saved as an empty string; surrounding whitespace is trimmed
                    // before saving.
                    AntiTheftManager.setPanicMobile1(requireContext(), s?.trim()?.toString() ?: "")
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        val mobile2 =  requireView().findViewById<TextView>(R.id.txtSOSMobile2)
        mobile2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The second number uses the same delayed, uncancelled save as the first.
                lifecycleScope.launch {
                    delay(500)
                    AntiTheftManager.setPanicMobile2(requireContext(), s?.trim()?.toString() ?: "")
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Does nothing while the fragment has no context. From API 26 (Android O) it starts the
     * service with startForegroundService, as background start limits require; below that it uses
     * startService.
     */
    private fun takeAction(action: String) {
        context?.let { context ->
            val serviceIntent = AntiTheftManager.antiTheftServiceIntent(context, action)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
        }
    }

    /**
     * Switches both contact inputs between VISIBLE and GONE, where GONE also removes them from the
     * layout. Each view's visibility is checked first, so an unchanged view is not assigned again.
     */
    private fun showContactArea(isVisible: Boolean) {
        if(isVisible) {
            if (requireView().findViewById<View>(R.id.inputSOSContact1).visibility != View.VISIBLE) requireView().findViewById<View>(R.id.inputSOSContact1).visibility = View.VISIBLE
            if (requireView().findViewById<View>(R.id.inputSOSContact2).visibility != View.VISIBLE) requireView().findViewById<View>(R.id.inputSOSContact2).visibility = View.VISIBLE
        } else {
            if (requireView().findViewById<View>(R.id.inputSOSContact1).visibility != View.GONE) requireView().findViewById<View>(R.id.inputSOSContact1).visibility = View.GONE
            if (requireView().findViewById<View>(R.id.inputSOSContact2).visibility != View.GONE) requireView().findViewById<View>(R.id.inputSOSContact2).visibility = View.GONE
        }
    }
}
