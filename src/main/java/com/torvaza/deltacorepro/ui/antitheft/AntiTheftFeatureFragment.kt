/*
 * Shows one anti-theft feature, picked by a Feature name in the fragment arguments, as an image
 * above a switch card whose chip shows whether that feature is on. Taps on the chip or the card
 * take one of three paths: they change state directly through AntiTheftManager, they send an
 * enable or disable action string to BrasarenSecurityService through takeAction, or they go
 * through the generated permission-check wrappers before enabling the ring or intruder alert.
 * Local broadcasts that carry the same action strings come back to uiUpdateReceiver, which sets
 * the chip. The filter for those broadcasts is built in onCreate and registered only between
 * onStart and onStop. Two dialogs store the ring alarm code and the intruder attempt count, and
 * each then updates the card title.
 */
package com.torvaza.deltacorepro.ui.antitheft

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.antitheft.BrasarenSecurityService
import com.brasaren.core.ext.localBroadcastManager
import com.brasaren.core.util.BatteryUtils
import com.brasaren.core.widget.SwitchMaterialCard
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.MeeProtectFragment

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher generates the ...WithPermissionCheck functions and the two-argument
 * onRequestPermissionsResult overload from this annotation and the permission annotations below.
 */
@RuntimePermissions
class AntiTheftFeatureFragment : MeeProtectFragment() {

    /**
     * Set from the arguments in onCreate, and every later lifecycle method reads it, so touching
     * it before onCreate throws.
     */
    private lateinit var feature: AntiTheftConfig.Feature
    /**
     * Holds only the actions for the current feature, so the receiver hears only about this
     * feature.
     */
    private lateinit var uiIntentFilter: IntentFilter


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Without the forwarding call below, a grant from the system dialog would never reach the
        // @NeedsPermission methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Receives broadcasts only while the fragment is between onStart and onStop. The view exists
     * during that time, so requireView does not throw here. Any disable action turns the chip off
     * and any enable action turns it on.
     */
    private val uiUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, uiIntent: Intent?) {
            // A null intent is dropped without touching the view.
            uiIntent ?: return
            when (uiIntent.action) {
                "disable_movement_alert", "disable_pocket_alert", "disable_power_latch_alert" ->
                    requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                        .setChipEnabled(false)

                "enable_movement_alert", "enable_pocket_alert",
                "enable_power_latch_alert", "enable_intruder_alert" ->
                    requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                        .setChipEnabled(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the fragment take part in the options menu, which the Up button set up in
        // onViewCreated depends on.
        setHasOptionsMenu(true)
        // The !! throws if the argument is missing, and valueOf throws IllegalArgumentException if
        // the string is not the exact name of a Feature constant.
        feature = AntiTheftConfig.Feature.valueOf(requireArguments().getString(AntiTheftConfig.BUNDLE_KEY_FEATURE)!!)

        uiIntentFilter = IntentFilter()

        // Only these four features get actions. For every other feature the filter stays empty,
        // so the receiver gets no broadcasts.
        when (feature) {
            AntiTheftConfig.Feature.MOVEMENT_ALERT -> {
                uiIntentFilter.addAction("disable_movement_alert")
                uiIntentFilter.addAction("enable_movement_alert")
            }

            AntiTheftConfig.Feature.POCKET_ALERT -> {
                uiIntentFilter.addAction("disable_pocket_alert")
                uiIntentFilter.addAction("enable_pocket_alert")
            }

            AntiTheftConfig.Feature.POWER_LATCH_ALERT -> {
                uiIntentFilter.addAction("enable_power_latch_alert")
                uiIntentFilter.addAction("disable_power_latch_alert")
            }

            // Intruder alert listens only for the enable action, so no broadcast turns its chip
            // off.
            AntiTheftConfig.Feature.INTRUDER_ALERT -> uiIntentFilter.addAction("enable_intruder_alert")
            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_anti_theft_feature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup is skipped entirely when there is no context. The casts throw if the host activity
        // is not an AppCompatActivity.
        context?.let { ctx ->
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.title = feature.getTitle(ctx)


            // Every branch sets the image, title and summary. The branches differ only in where
            // the title comes from and in which AntiTheftManager getter sets the chip.
            when (feature) {
                AntiTheftConfig.Feature.RING_ALERT -> {
                    requireView().findViewById<ImageView>(R.id.imgAntiTheftFeature)
                        .setImageResource(feature.icon)

                    // A stored code of "1234" gives the title "Code: 1234". An empty code gives
                    // the not-set text.
                    val strRingCode =
                        AntiTheftManager.getRingAlarmCode(ctx).let {
                            if (it.isEmpty())
                                "Alert code not set"
                            else
                                "Code: $it"
                        }
                    requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft).apply {
                        setChipEnabled(AntiTheftManager.isRingAlarmActive(ctx))
                        setSummary(feature.getSummary(ctx))
                        setTitle(strRingCode)
                    }
                }
                AntiTheftConfig.Feature.INTRUDER_ALERT -> {
                    requireView().findViewById<ImageView>(R.id.imgAntiTheftFeature)
                        .setImageResource(feature.icon)

                    requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft).apply {
                        setSummary(feature.getSummary(ctx))
                        setChipEnabled(AntiTheftManager.isIntruderTheftEnabled(ctx))
                        // The stored attempt count, for example 3, is formatted into the
                        // temp_enable_intruder string.
                        setTitle(ctx.getString(R.string.temp_enable_intruder, AntiTheftManager.getIntruderAttempt(ctx)))
                    }
                }
                AntiTheftConfig.Feature.MOVEMENT_ALERT -> {
                    requireView().findViewById<ImageView>(R.id.imgAntiTheftFeature)
                        .setImageResource(feature.icon)

                    requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft).apply {
                        setTitle(feature.getStatusTitle(ctx))
                        setSummary(feature.getSummary(ctx))
                        setChipEnabled(AntiTheftManager.isMovementTheftEnabled(ctx))
                    }
                }
                AntiTheftConfig.Feature.POCKET_ALERT -> {
                    requireView().findViewById<ImageView>(R.id.imgAntiTheftFeature)
                        .setImageResource(feature.icon)

                    requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft).apply {
                        setTitle(feature.getStatusTitle(ctx))
                        setSummary(feature.getSummary(ctx))
                        setChipEnabled(AntiTheftManager.isPocketTheftEnabled(ctx))
                    }
                }
                AntiTheftConfig.Feature.POWER_LATCH_ALERT -> {
                    requireView().findViewById<ImageView>(R.id.imgAntiTheftFeature)
                        .setImageResource(feature.icon)

                    requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft).apply {
                        setTitle(feature.getStatusTitle(ctx))
                        setSummary(feature.getSummary(ctx))
                        setChipEnabled(AntiTheftManager.isPowerLatchTheftEnabled(ctx))
                    }
                }
                else -> {
                    // Features outside the five named above get no chip state from here, so the
                    // chip keeps whatever the layout gives it.
                    requireView().findViewById<ImageView>(R.id.imgAntiTheftFeature)
                        .setImageResource(feature.icon)
                    requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft).apply {
                        setTitle(feature.getStatusTitle(ctx))
                        setSummary(feature.getSummary(ctx))
                    }
                }
            }

            // The card body and the chip have separate listeners. Only intruder and ring alert
            // react to body taps, and the two ifs never both match because feature holds a single
            // value.
            requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft).apply {
                setOnClickListener {
                    if (feature == AntiTheftConfig.Feature.INTRUDER_ALERT)
                    {
                        // The attempts dialog is offered only once intruder alert is already
                        // enabled.
                        if (AntiTheftManager.isIntruderTheftEnabled(ctx))
                        {
                            showAttemptDialog()
                        }
                        else {
                            Toast.makeText(ctx, "Enable Intruder Selfie before you can set attempts", Toast.LENGTH_SHORT).show()
                        }
                    }

                    if (feature == AntiTheftConfig.Feature.RING_ALERT) {
                        val isEnabled = AntiTheftManager.isRingAlarmActive(ctx)
                        // The chip is shown on before the permission check runs. If
                        // enableRingAlarm then opens the code dialog and the user cancels it, the
                        // negative button resets the chip from stored state.
                        if (!isEnabled) {
                            requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                                .setChipEnabled(true)
                            enableRingAlarmWithPermissionCheck()

                        } else {
                            // Disabling needs no permissions, so it writes the stored state and
                            // sets the chip at once.
                            AntiTheftManager.enableRingAlarm(ctx, false)
                            requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                                .setChipEnabled(false)
                        }

                    }
                }

                // Movement, pocket and power latch only send service actions, and their chips
                // change later when the matching broadcast arrives. Ring and intruder write
                // AntiTheftManager directly and set the chip right away.
                setChipClickListener {
                    when (feature) {
                        AntiTheftConfig.Feature.MOVEMENT_ALERT -> {
                            this@AntiTheftFeatureFragment.context?.let {
                                toggleMovementTheft()
                            }
                        }
                        AntiTheftConfig.Feature.POCKET_ALERT -> {
                            togglePocketTheft()
                        }
                        AntiTheftConfig.Feature.POWER_LATCH_ALERT -> {
                            togglePowerLatchTheft()
                        }
                        AntiTheftConfig.Feature.RING_ALERT -> {
                            val isEnabled = AntiTheftManager.isRingAlarmActive(ctx)
                            if (!isEnabled) {
                                enableRingAlarmWithPermissionCheck()
                            }
                            else {
                                 AntiTheftManager.enableRingAlarm(ctx, !isEnabled)
                            }

                            // Reads the stored state at this moment. If a permission request is
                            // still pending, this is the state from before the grant.
                            requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                                .setChipEnabled(AntiTheftManager.isRingAlarmActive(ctx))

                        }
                        AntiTheftConfig.Feature.INTRUDER_ALERT -> {
                            // Once granted, enableIntruderAlert flips the stored flag using its
                            // own fresh read, so it turns the alert on only if it is still off at
                            // that point.
                            val isEnabled = AntiTheftManager.isIntruderTheftEnabled(ctx)
                            if (!isEnabled) {
                                requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                                    .setChipEnabled(true)
                                enableIntruderAlertWithPermissionCheck()

                            } else {
                                requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                                    .setChipEnabled(false)
                                AntiTheftManager.enableIntruderTheft(ctx, !isEnabled)
                            }
                            // Overrides the chip set just above with whatever is stored now.
                            requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                                .setChipEnabled(AntiTheftManager.isIntruderTheftEnabled(ctx))
                        }
                        else -> {
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs at once when CAMERA is already granted, or later after a grant arrives through the
     * forwarded permission result. Besides flipping the stored flag, it sends the enable action,
     * which the receiver also turns into chip-on.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun enableIntruderAlert() {
        context?.let { ctx ->
            val isEnabled = AntiTheftManager.isIntruderTheftEnabled(ctx)
            AntiTheftManager.enableIntruderTheft(ctx, !isEnabled)
            takeAction("enable_intruder_alert")
        }
    }

    /**
     * A denial, and likewise never-ask-again below, stores intruder alert as off.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraPermissionDenied() {
        AntiTheftManager.enableIntruderTheft(requireContext(), false)
    }


    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onNeverAskCamera() {
        AntiTheftManager.enableIntruderTheft(requireContext(), false)
    }

    /**
     * Runs only when all three permissions are granted. If any one is refused, the denied or
     * never-ask method below runs instead.
     */
    @NeedsPermission(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.FLASHLIGHT
    )
    fun enableRingAlarm() {
        val activity = requireActivity()
        val strCode = AntiTheftManager.getRingAlarmCode(activity)
        // With a stored code, the alarm is enabled at once and the card is retitled. Without one,
        // the code dialog decides, and it enables the alarm only on the positive button.
        when {
            strCode.isNotEmpty() -> {
                requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                    .setTitle(getString(R.string.enable_ring_alarm, "Code: $strCode"))
                AntiTheftManager.enableRingAlarm(requireActivity(), true)
            }
            else -> {
                showSetRingAlarmCode()
            }
        }
    }

    @OnPermissionDenied(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.FLASHLIGHT
    )
    /**
     * A refused permission leaves the ring alarm stored as off.
     */
    fun ringAlarmPermissionDenied() {
        AntiTheftManager.enableRingAlarm(requireContext(), false)
    }

    @OnNeverAskAgain(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.FLASHLIGHT
    )
    fun ringAlarmNeverAskPermission() {
        AntiTheftManager.enableRingAlarm(requireContext(), false)
    }

    /**
     * The input is prefilled with the current code, and an empty code gives an empty field. The
     * callback runs only after the positive button is pressed. The alarm is enabled and then the
     * code is stored.
     */
    private fun showSetRingAlarmCode() {
        val strCode = AntiTheftManager.getRingAlarmCode(requireContext())

        MaterialDialog(requireContext()).show {
            title(text = "Set Ring Alarm Code")

            input(
                hint = "Enter 4 digit code",
                prefill = strCode,
                inputType = InputType.TYPE_CLASS_NUMBER,
                maxLength = 4,
                waitForPositiveButton = true,
                allowEmpty = false
            ) { dialog, text ->
                AntiTheftManager.enableRingAlarm(requireContext(), true)
                AntiTheftManager.setRingAlarmCode(requireContext(), text.toString())
                // Uses the nullable context, so no toast appears if the fragment has lost its
                // context by then.
                this@AntiTheftFeatureFragment.context?.let { Toast.makeText(it, "Ring alarm activated!!", Toast.LENGTH_SHORT).show()  }
                requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                    .setChipEnabled(AntiTheftManager.isRingAlarmActive(requireActivity()))

                // Because allowEmpty is false, the text is not expected to be empty here, so an
                // entry of "4321" gives the title "Code: 4321".
                val strRingCode =
                    text.toString().isEmpty().let {  if (it)
                            "Alert code not set"
                    else
                        "Code: $text" }

                requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft).setTitle(strRingCode)
                dialog.dismiss()
            }

            // Cancelling leaves the alarm off, so the chip set on by the card goes back off.
            negativeButton { dialog ->
                requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                    .setChipEnabled(AntiTheftManager.isRingAlarmActive(requireActivity()))
                dialog.dismiss()
            }

            cancelable(false)
            cancelOnTouchOutside(true)
        }
    }

    /**
     * Registering here and unregistering in onStop keep the two calls paired, and both go through
     * the same nullable context chain.
     */
    override fun onStart() {
        super.onStart()
        context?.localBroadcastManager?.registerReceiver(uiUpdateReceiver, uiIntentFilter)
    }

    override fun onStop() {
        super.onStop()
        context?.localBroadcastManager?.unregisterReceiver(uiUpdateReceiver)

    }

    private fun isUSBConnected(): Boolean {
        // Calling registerReceiver with a null receiver returns the last sticky intent that
        // matches the filter without registering anything. When there is no such intent, the
        // method reports not connected.
        val usbIntent = context?.registerReceiver(null, BatteryUtils.usbStateFilter()) ?: return false
        val bundle = usbIntent.extras ?: return false
        // A missing "connected" extra reads as false.
        return bundle.getBoolean("connected")
    }

    /**
     * Power latch can be toggled only while USB is connected. Otherwise a toast appears and no
     * action is sent, so the chip stays as it was.
     */
    private fun togglePowerLatchTheft() {
        context?.let { ctx ->
            if (!isUSBConnected()) {
                context?.let {
                    Toast.makeText(
                        it, "Please connect to a usb source",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }
            // The stored state picks the direction: when the latch is off, the enable action is
            // sent.
            val isEnabled = AntiTheftManager.isPowerLatchTheftEnabled(ctx)
            when {
                !isEnabled -> takeAction("enable_power_latch_alert")
                else -> takeAction("disable_power_latch_alert")
            }
        }
    }

    /**
     * Only asks the service. The chip flips when the matching enable or disable broadcast comes
     * back.
     */
    private fun toggleMovementTheft() {
        context?.let { ctx ->
            val isEnabled = AntiTheftManager.isMovementTheftEnabled(ctx)
            when {
                !isEnabled -> takeAction("enable_movement_alert")
                else -> takeAction("disable_movement_alert")
            }
        }
    }

    /**
     * Works the same way as the movement toggle, using the pocket actions and the pocket state.
     */
    private fun togglePocketTheft() {
        context?.let { ctx ->
            val isEnabled = AntiTheftManager.isPocketTheftEnabled(ctx)
            when {
                !isEnabled -> takeAction("enable_pocket_alert")
                else -> takeAction("disable_pocket_alert")
            }
        }
    }

    /**
     * The list position and the stored count are converted through getSelectedIndex and
     * getAttempt. For example, a stored 3 preselects index 1, and picking index 2 stores 4 and
     * retitles the card.
     */
    private fun showAttemptDialog()
    {
        context?.let { ctx ->
            val arrAttempts = ctx.resources.getStringArray(R.array.arr_attempts).toList()
            var attempts = AntiTheftManager.getIntruderAttempt(ctx)
            // Counts outside 2 to 4 still preselect a valid index.
            val selectedIndex = getSelectedIndex(attempts)

            MaterialDialog(ctx).show {
                title(res = R.string.dialog_title_set_attempts)
                listItemsSingleChoice(
                    items = arrAttempts,
                    initialSelection = selectedIndex
                ) { dialog, index, _ ->
                    attempts = getAttempt(index)
                    AntiTheftManager.setIntruderAttempt(ctx, attempts)
                    requireView().findViewById<SwitchMaterialCard>(R.id.switchAntiTheft)
                        .setTitle(ctx.getString(R.string.temp_enable_intruder, attempts))
                    dialog.dismiss()
                }

                cancelable(false)
                // The dialog can only be closed by choosing an item, because both cancel routes
                // are turned off.
                cancelOnTouchOutside(false)
            }
        }
    }

    /**
     * Inverse of getAttempt for the counts 2, 3 and 4. Any other count, such as 5 or 0, preselects
     * index 1.
     */
    private fun getSelectedIndex(attempt: Int) : Int {
        return when(attempt)
        {
            2 -> 0
            3 -> 1
            4 -> 2
            else -> 1
        }
    }

    /**
     * Indexes 0, 1 and 2 give 2, 3 and 4 attempts. Any other index, including a negative one,
     * gives 4.
     */
    internal fun getAttempt(index: Int) : Int {
        return when(index)
        {
            0 -> 2
            1 -> 3
            2 -> 4
            else -> 4
        }
    }


    /**
     * Every service command goes through here. The action string is the only data the intent
     * carries.
     */
    private fun takeAction(strAction: String) {
        context?.let { context ->
            val intent = Intent(context, BrasarenSecurityService::class.java).apply {
                action = strAction
            }

            // From API 26 a service started while the app may be in the background must be started
            // with startForegroundService, and the service must then call startForeground soon
            // after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            }
            else
                context.startService(intent)
        }
    }
}
