/*
 * Collects a registered mobile number and email, checks each as the user types, and enables the
 * retrieve button only when both pass. Each text watcher checks its own field, shows or clears
 * that field's inline error, and then recomputes the button state from both fields. Tapping the
 * button sends the trimmed values to the shared sign-in view model. The view model's retrieval
 * response is observed so that the button stays disabled while a request is loading. The back
 * button returns to the sign-in screen.
 */
package com.torvaza.deltacorepro.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.brasaren.core.support.Outcome
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.MeeProtectFragment
import kotlin.LazyThreadSafetyMode
import kotlin.Pair
import kotlinx.android.synthetic.main.fragment_forgot_password.*
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class ForgotPasswordFragment : MeeProtectFragment(){

    /**
     * Obtained through Koin's shared-view-model lookup rather than a fragment-scoped one, and
     * created on first access without synchronization.
     */
    private val signInViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel<SignInViewModel>()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bound to the view lifecycle, so the observer stops receiving updates when the view is
        // destroyed.
        signInViewModel.retrievePwdResponse.observe(viewLifecycleOwner, retrievePasswordObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txtRegisteredMobileNumber.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Under ten characters counts as invalid: for example, 9 digits shows the error
                // and 10 clears it. Eleven digits also passes this check, but the button rule
                // below rejects it.
                val isInvalidMobileNum = s.isNullOrEmpty() || s.length < 10
                val inputLayout = inputRegisteredMobileNumber
                if(isInvalidMobileNum) {
                    // Only set the error once so it is not re-announced on every keystroke
                    if (!inputLayout.isErrorEnabled) {
                        inputLayout.isErrorEnabled = true
                        inputLayout.error = inputLayout.context.getString(R.string.err_invalid_mobile)
                    }
                }
                else {
                    if (inputLayout.isErrorEnabled) {
                        inputLayout.error = null
                        inputLayout.isErrorEnabled = false
                    }
                }

                // Needs the number at exactly 10 characters and a non-blank trimmed email that
                // matches the platform email pattern; for example, 10 digits with "a@b" leaves the
                // button disabled.
                btnRetrievePassword.isEnabled = !isInvalidMobileNum &&
                        s?.length == 10 &&
                        txtRegisteredEmail.text.trim().isNotEmpty() &&
                        Patterns.EMAIL_ADDRESS.matcher(txtRegisteredEmail.text.trim().toString()).matches()
            }

        })

        txtRegisteredEmail.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Tested on the untrimmed text, so a trailing space makes an otherwise valid
                // address fail the pattern.
                val isInvalidEmail = s.isNullOrEmpty() || !Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()
                val inputLayout = inputRegisteredEmail
                if(isInvalidEmail) {
                    if (!inputLayout.isErrorEnabled) {
                        inputLayout.isErrorEnabled = true
                        inputLayout.error = inputLayout.context.getString(R.string.err_invalid_email)
                    }
                }
                else {
                    if (inputLayout.isErrorEnabled) {
                        inputLayout.error = null
                        inputLayout.isErrorEnabled = false
                    }
                }

                // Uses the same rule as the number watcher, seen from the other side: the number
                // must be non-blank and exactly 10 characters long.
                btnRetrievePassword.isEnabled = !isInvalidEmail &&
                        txtRegisteredMobileNumber.text.trim().isNotEmpty() &&
                        txtRegisteredMobileNumber.length() == 10
            }

        })

        imgBtnPasswordBack.setOnClickListener {
            // Uses the generated action to return to sign-in.
            findNavController().navigate(ForgotPasswordFragmentDirections.actionForgotPasswordFragmentToSignInFragment())
        }

        btnRetrievePassword.setOnClickListener { doRetrievePassword() }
    }

    private fun doRetrievePassword() {
        // The result does not come back from this call; it arrives later through the
        // retrievePwdResponse observer.
        val params = mapOf<String, String>(
            "action" to "forgotpass",
            "emailid" to txtRegisteredEmail.text.trim().toString(),
            "mobileno" to txtRegisteredMobileNumber.text.trim().toString()
        )
        signInViewModel.retrievePassword(params)
    }

    /**
     * Assigned during construction, so it already exists when onActivityCreated registers it. Only
     * Progress results act here, disabling the button while loading and enabling it again when
     * loading ends.
     */
    private val retrievePasswordObserver = Observer<Outcome<Pair<Boolean, String>>> {result ->
        when(result) {
            is Outcome.Progress -> {
                btnRetrievePassword.isEnabled = !result.isLoading
            }
            else -> {}
        }
    }
}
