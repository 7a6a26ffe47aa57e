/*
 * Validates the sign-in form and hands the email, password and IMEI to the shared SignInViewModel
 * as one parameter map; the response is not read here. Each button goes through a
 * ...WithPermissionCheck function that PermissionsDispatcher generates from the @NeedsPermission
 * methods, so login and account creation wait for READ_PHONE_STATE and scanning waits for CAMERA.
 */
package com.torvaza.deltacorepro.ui.login

import android.Manifest
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.brasaren.core.api.Endpoints
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.MeeProtectFragment
import com.torvaza.deltacorepro.ui.scan.ScannerNewActivity
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * The sign-in nav graph's start. SignInActivity observes the shared view model's login response
 * and fills txtimno from the scanner's broadcast.
 */
@RuntimePermissions
class SignInFragment : MeeProtectFragment() {

    /**
     * sharedViewModel scopes the instance to the host activity, so the activity that observes the
     * login response sees this same view model.
     */
    private val signInViewModel by sharedViewModel<SignInViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_sign_in, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Buttons call the generated wrappers and never the annotated methods directly, so each
        // action asks for its permission first.
        view.findViewById<View>(R.id.btnScanImei).setOnClickListener { doScanWithPermissionCheck() }
        view.findViewById<View>(R.id.btnSignIn).setOnClickListener { doLoginWithPermissionCheck() }
        view.findViewById<View>(R.id.btnCreateAccount)
            .setOnClickListener { createAccountWithPermissionCheck() }
        view.findViewById<View>(R.id.btnForgotPassword).setOnClickListener {
            findNavController().navigate(SignInFragmentDirections.actionSignInFragmentToForgotPasswordFragment())
        }
    }

    /**
     * Reads a field of the current view and trims it, so spaces around the input never reach the
     * checks or the request; requireView throws if the view is already gone.
     */
    private fun text(id: Int) = requireView().findViewById<TextInputEditText>(id).text.toString().trim()

    /**
     * An invalid email or an empty password is marked on its field and nothing is sent.
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    fun doLogin() {
        val email = text(R.id.txtSignInEmail)
        val password = text(R.id.txtSignInPwd)
        val emailLayout = requireView().findViewById<TextInputLayout>(R.id.inputSignInEmail)
        val pwdLayout = requireView().findViewById<TextInputLayout>(R.id.inputSignInPwd)
        emailLayout.error = if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) null
        else getString(R.string.err_invalid_email)
        // Both errors are set before any return, so every bad field is marked at once, and setting
        // null clears an error left from an earlier try.
        pwdLayout.error = if (password.isNotEmpty()) null else getString(R.string.err_invalid_pwd)
        if (emailLayout.error != null || pwdLayout.error != null) return
        // The IMEI is sent without any check, as an empty string when the field is blank.
        signInViewModel.login(
            mapOf(
                Endpoints.ACTION to Endpoints.ACTION_LOGIN,
                Endpoints.Login.EMAIL_ID to email,
                Endpoints.Login.PASSWORD to password,
                Endpoints.Login.IMEI to text(R.id.txtimno)
            )
        )
    }

    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    fun createAccount() {
        findNavController().navigate(SignInFragmentDirections.actionSignInFragmentToRegisterFragment())
    }

    /**
     * Started without "keys", so the scanner answers on the sign-in action.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun doScan() {
        activity?.startActivity<ScannerNewActivity>()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This two-argument call is the generated handler; without it, a granted permission would
        // never start the waiting action.
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
