/*
 * Collects a new user's registration details, checks each field as the user types, and submits
 * them through the activity-shared SignInViewModel. A camera permission check guards a scanner
 * activity, and the scanned IMEI comes back as a local broadcast handled by a receiver registered
 * in onCreate and removed in onDestroy. Each field's change listener waits 500 ms, sets or clears
 * that field's error, then calls canRegister to enable or disable the sign-up button. Pressing the
 * button builds a parameter map in doCreateAccount. registrationResponseObserver then handles the
 * view model's registrationResponse: it disables the button while loading, opens the dashboard on
 * success, or shows the returned message on refusal.
 */
package com.torvaza.deltacorepro.ui.login

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doOnTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.brasaren.core.ext.putPreference
import com.brasaren.core.support.Outcome
import com.brasaren.core.util.SessionManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.MeeProtectFragment
import com.torvaza.deltacorepro.ui.dashboard.DashboardActivity
import com.torvaza.deltacorepro.ui.scan.ScannerNewActivity
import kotlinx.android.synthetic.main.fragment_sign_up.*
import kotlinx.android.synthetic.main.fragment_sign_up.view.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class SignUpFragment : MeeProtectFragment() {

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so other fragments in that
     * activity get the same object and its registrationResponse LiveData.
     */
    private val signInViewModel by sharedViewModel<SignInViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering in onCreate rather than onCreateView ties the receiver to the fragment's
        // lifetime, matching the unregister in onDestroy. messageReceiver is a property
        // initialized at construction, so it is already set here even though it is declared
        // further down.
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(
                messageReceiver,
                IntentFilter("custom-event-name")
            )
    }

    // Receives the scanned IMEI and puts it into the IMEI field
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {

            // The !! means a broadcast on this action without a "messages" string extra throws
            // here.
            val message =
                intent.getStringExtra("messages")!!

            txtImeiNumber.setText(message)
            // The IMEI field has no change listener of its own, so the button state is refreshed
            // directly once the scanned value is placed.
            btnSignUp.isEnabled = canRegister()
        }
    }

    override fun onDestroy() {

        // Mirrors the registration in onCreate; without it the LocalBroadcastManager singleton
        // would keep referencing this fragment's receiver after the fragment is gone.
        LocalBroadcastManager.getInstance(
            requireActivity()
        ).unregisterReceiver(messageReceiver)

        super.onDestroy()
    }

    @NeedsPermission(
        Manifest.permission.CAMERA
    )
    fun doScan() {

        // The "keys" extra carries "SignUp" to the scanner; the activity?. call does nothing if
        // the fragment is no longer attached.
        activity?.startActivity<ScannerNewActivity>(
            "keys" to "SignUp"
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the PermissionsDispatcher dispatcher, which calls doScan when the
        // camera request was granted; without this line the scan would not start after the
        // permission prompt.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(
            R.layout.fragment_sign_up,
            container,
            false
        )

        // The click only submits; whether the button can be pressed is decided by canRegister and
        // by the loading state in registrationResponseObserver.
        rootView.btnSignUp.setOnClickListener {

            doCreateAccount()
        }

        return rootView
    }

    /**
     * Builds a readable model label for txtDeviceModel. The prefix test is case-sensitive:
     * manufacturer "samsung" with model "SM-G970F" gives "Samsung SM-G970F", while manufacturer
     * "Google" with model "Google Pixel" gives "Google Pixel" from capitalize alone.
     */
    fun getDeviceName(): String {

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        return if (model.startsWith(manufacturer)) {

            capitalize(model)

        } else {

            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word and leaves every other
     * character as it is, so "moto g power" becomes "Moto G Power". Empty input is returned
     * unchanged.
     */
    private fun capitalize(str: String): String {

        if (TextUtils.isEmpty(str)) {
            return str
        }

        // Stays true across non-letters until a letter appears, so "1st edition" becomes "1St
        // Edition".
        var capitalizeNext = true

        val phrase = StringBuilder()

        for (c in str) {

            if (capitalizeNext && Character.isLetter(c)) {

                phrase.append(Character.toUpperCase(c))

                capitalizeNext = false

                // continue skips the append at the bottom of the loop so the upper-cased letter is
                // not added a second time.
                continue

            } else if (Character.isWhitespace(c)) {

                capitalizeNext = true
            }

            phrase.append(c)
        }

        return phrase.toString()
    }

    /**
     * The Triple's first value is the success flag and its second is the message shown on refusal.
     * Only Progress and Success are acted on; other outcomes fall into the empty branch.
     */
    private val registrationResponseObserver =
        Observer<Outcome<Triple<Boolean, String, String>>> { outcome ->

            when (outcome) {

                is Outcome.Progress -> {

                    // Keeps the button disabled while a request is in flight. When loading ends it
                    // is re-enabled without consulting canRegister.
                    btnSignUp
                        .isEnabled = !outcome.isLoading
                }

                is Outcome.Success -> {

                    if (outcome.data.first) {

                        // The login is recorded before the screen changes so the session state is
                        // in place when the dashboard starts.
                        SessionManager.setLogin(
                            requireActivity(),
                            true
                        )

                        // finishAffinity finishes this activity and those below it in the task, so
                        // back from the dashboard does not return here. The startActivity that
                        // follows still works because finishing does not take effect immediately.
                        activity?.finishAffinity()

                        activity?.startActivity<DashboardActivity>()

                        // Stores "1" under PREF_KEY_FLAG in the SessionManager.PREFERENCE file;
                        // activity?. skips the write if the fragment is already detached.
                        activity?.getSharedPreferences(
                            SessionManager.PREFERENCE,
                            Context.MODE_PRIVATE
                        )
                            ?.putPreference(SessionManager.PREF_KEY_FLAG, "1")

                    } else {

                        context?.toast(outcome.data.second)
                    }
                }
                else -> {}
            }
        }

    /**
     * Observing with viewLifecycleOwner ties the subscription to the view, so it stops when the
     * view is destroyed and is added again the next time this callback runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        signInViewModel
            .registrationResponse
            .observe(viewLifecycleOwner, registrationResponseObserver)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The field is prefilled from the device, and doCreateAccount reads it back as
        // "w_devmodel", so whatever it holds at submit time is what gets sent.
        txtDeviceModel
            .setText(getDeviceName())

        bt_scan
            .setOnClickListener {

                // Requests camera permission if it is not yet granted, then runs doScan.
                doScanWithPermissionCheck()
            }

        // Each field is validated 500 ms after its text changes
        txtPersonName
            .doOnTextChanged { text, _, _, _ ->

                viewLifecycleOwner.lifecycleScope.launch {

                    // Each text change starts its own coroutine, cancelled only with the view, so
                    // every change is checked 500 ms after it happened.
                    delay(500)

                    when {

                        // Only emptiness is checked here; an empty name shows err_invalid_name.
                        text.isNullOrEmpty() -> {

                            // The isErrorEnabled guard sets the error once instead of on every
                            // change that leaves the field empty.
                            if (!inputPersonName.isErrorEnabled) {

                                inputPersonName.isErrorEnabled = true

                                inputPersonName
                                    .error = inputPersonName
                                    .context
                                    .getString(
                                        R.string.err_invalid_name
                                    )
                            }
                        }

                        else -> {

                            if (inputPersonName.isErrorEnabled) {

                                inputPersonName.error = null
                                inputPersonName.isErrorEnabled = false
                            }
                        }
                    }

                    // Every field listener ends by recomputing the button state from all fields,
                    // not only the one that changed.
                    btnSignUp
                        .isEnabled = canRegister()
                }
            }

        txtPersonEmail
            .doOnTextChanged { text, _, _, _ ->

                viewLifecycleOwner.lifecycleScope.launch {

                    delay(500)

                    when {

                        text.isNullOrEmpty() ||
                                !Patterns.EMAIL_ADDRESS
                                    .matcher(text)
                                    .matches() -> {

                            if (!inputPersonEmail.isErrorEnabled) {

                                inputPersonEmail.isErrorEnabled = true

                                inputPersonEmail
                                    .error = inputPersonEmail
                                    .context
                                    .getString(
                                        R.string.err_invalid_email
                                    )
                            }
                        }

                        else -> {

                            if (inputPersonEmail.isErrorEnabled) {

                                inputPersonEmail.error = null
                                inputPersonEmail.isErrorEnabled = false
                            }
                        }
                    }

                    btnSignUp
                        .isEnabled = canRegister()
                }
            }

        txtPersonMobile
            .doOnTextChanged { text, _, _, _ ->

                viewLifecycleOwner.lifecycleScope.launch {

                    delay(500)

                    when {

                        // The length test counts raw characters, spaces included, and does not
                        // require digits; "98765 4321" is 10 characters and clears the error.
                        text.isNullOrEmpty() ||
                                text.length < 10 -> {

                            if (!inputPersonMobile.isErrorEnabled) {

                                inputPersonMobile.isErrorEnabled = true

                                inputPersonMobile
                                    .error = inputPersonMobile
                                    .context
                                    .getString(
                                        R.string.err_invalid_mobile
                                    )
                            }
                        }

                        else -> {

                            if (inputPersonMobile.isErrorEnabled) {

                                inputPersonMobile.error = null
                                inputPersonMobile.isErrorEnabled = false
                            }
                        }
                    }

                    btnSignUp
                        .isEnabled = canRegister()
                }
            }

        txtRegisterPwd
            .doOnTextChanged { text, _, _, _ ->

                viewLifecycleOwner.lifecycleScope.launch {

                    delay(500)

                    when {

                        text.isNullOrEmpty() -> {

                            if (!inputRegisterPwd.isErrorEnabled) {

                                inputRegisterPwd.isErrorEnabled = true

                                inputRegisterPwd
                                    .error = inputRegisterPwd
                                    .context
                                    .getString(
                                        R.string.err_invalid_pwd
                                    )
                            }
                        }

                        else -> {

                            if (inputRegisterPwd.isErrorEnabled) {

                                inputRegisterPwd.error = null
                                inputRegisterPwd.isErrorEnabled = false
                            }
                        }
                    }

                    btnSignUp
                        .isEnabled = canRegister()
                }
            }

        txtRegisterCnfPwd
            .doOnTextChanged { text, _, _, _ ->

                viewLifecycleOwner.lifecycleScope.launch {

                    delay(500)

                    // The confirmation field is only flagged while the password field holds
                    // non-blank text, and here only for being empty. A mismatch shows no error;
                    // canRegister's equality check still keeps the button disabled in that case.
                    if (txtRegisterPwd
                            .text
                            .trim()
                            .isNotEmpty()
                    ) {

                        when {

                            text.isNullOrEmpty() -> {

                                if (!inputRegisterCnfPwd.isErrorEnabled) {

                                    inputRegisterCnfPwd.isErrorEnabled = true

                                    inputRegisterCnfPwd
                                        .error = inputRegisterCnfPwd
                                        .context
                                        .getString(
                                            R.string.err_invalid_cnf_pwd
                                        )
                                }
                            }

                            else -> {

                                if (inputRegisterCnfPwd.isErrorEnabled) {

                                    inputRegisterCnfPwd.error = null
                                    inputRegisterCnfPwd.isErrorEnabled = false
                                }
                            }
                        }
                    }

                    btnSignUp
                        .isEnabled = canRegister()
                }
            }

        txtRetailerId
            .doOnTextChanged { text, _, _, _ ->

                viewLifecycleOwner.lifecycleScope.launch {

                    delay(500)

                    when {

                        // An empty retailer ID is flagged with the err_invoiceno string.
                        text.isNullOrEmpty() -> {

                            if (!inputRetailerId.isErrorEnabled) {

                                inputRetailerId.isErrorEnabled = true

                                inputRetailerId
                                    .error = inputRetailerId
                                    .context
                                    .getString(
                                        R.string.err_invoiceno
                                    )
                            }
                        }

                        else -> {

                            if (inputRetailerId.isErrorEnabled) {

                                inputRetailerId.error = null
                                inputRetailerId.isErrorEnabled = false
                            }
                        }
                    }

                    btnSignUp
                        .isEnabled = canRegister()
                }
            }

        txtActivationCode
            .doOnTextChanged { text, _, _, _ ->

                viewLifecycleOwner.lifecycleScope.launch {

                    delay(500)

                    when {

                        // An empty activation code is flagged with err_invalid_activation_code;
                        // any non-empty text clears the error.
                        text.isNullOrEmpty() -> {

                            if (!inputActivationCode.isErrorEnabled) {

                                inputActivationCode.isErrorEnabled = true

                                inputActivationCode
                                    .error = inputActivationCode
                                    .context
                                    .getString(
                                        R.string.err_invalid_activation_code
                                    )
                            }
                        }

                        else -> {

                            if (inputActivationCode
                                    .isErrorEnabled
                            ) {

                                inputActivationCode
                                    .error = null

                                inputActivationCode
                                    .isErrorEnabled = false
                            }
                        }
                    }

                    btnSignUp
                        .isEnabled = canRegister()
                }
            }

        imgBtnRegisterBack
            .setOnClickListener {
                // Returns to the sign-in screen through the generated navigation direction; the
                // shared view model stays with the activity.
                findNavController().navigate(SignUpFragmentDirections.actionRegisterFragmentToSignInFragment())
            }
    }

    /**
     * Each value is trimmed before sending. Anniversary, date of birth and invoice fields are sent
     * as typed, including empty strings, because canRegister does not check them.
     */
    private fun doCreateAccount() {

        // "action" selects registrationV2 on the receiving side. "mobile" joins ccpx's
        // selectedCountryCodeWithPlus with the trimmed number, so "+91" and "9876543210" become
        // "+919876543210".
        val params: Map<String, String> = mapOf(
            "action" to "registrationV2",
            "emailid" to txtPersonEmail.text.trim().toString(),
            "mobile" to
                    ccpx.selectedCountryCodeWithPlus +
                    txtPersonMobile.text.trim().toString(),
            "password" to txtRegisterPwd.text.trim().toString(),
            "yourname" to txtPersonName.text.trim().toString(),
            "imei" to txtImeiNumber.text.trim().toString(),
            "retid" to txtRetailerId.text.trim().toString(),
            "w_devmodel" to txtDeviceModel.text.trim().toString(),
            "u_aniversary" to txtAnniversary.text.trim().toString(),
            "u_dob" to txtDob.text.trim().toString(),
            "w_invno" to txtInvoiceNo.text.trim().toString(),
            "w_invamt" to txtInvoiceValue.text.trim().toString(),
            "activecode" to txtActivationCode.text.trim().toString()
        )

        // The result arrives later through registrationResponse and is handled by
        // registrationResponseObserver.
        signInViewModel.signUp(params)
    }

    /**
     * Every condition must hold for the button to be enabled. Name, mobile, IMEI, password,
     * retailer ID and activation code must be non-blank after trimming. The trimmed email must
     * match EMAIL_ADDRESS, and the trimmed password and confirmation must be equal.
     */
    fun canRegister(): Boolean {

        // The mobile length test uses the untrimmed length(). Two leading spaces plus eight digits
        // therefore count as 10 characters and pass, while the trimmed number is only eight long.
        return txtPersonName
            .text
            .trim()
            .isNotEmpty() &&
                Patterns.EMAIL_ADDRESS.matcher(
                    txtPersonEmail.text.trim()
                ).matches() &&
                txtPersonMobile
                    .text
                    .trim()
                    .isNotEmpty() &&
                txtPersonMobile
                    .length() >= 10 &&
                txtImeiNumber
                    .text
                    .trim()
                    .isNotEmpty() &&
                txtRegisterPwd
                    .text
                    .trim()
                    .isNotEmpty() &&
                (txtRegisterPwd.text.trim().toString() ==
                        txtRegisterCnfPwd.text.trim().toString()) &&
                txtRetailerId
                    .text
                    .trim()
                    .isNotEmpty() &&
                txtActivationCode
                    .text
                    .trim()
                    .isNotEmpty()
    }
}
