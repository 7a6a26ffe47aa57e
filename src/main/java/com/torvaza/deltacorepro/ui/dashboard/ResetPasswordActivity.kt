/*
 * Lets the signed-in user set a new password and return to the previous screen once the server
 * accepts it. bindViews must run first: it obtains the view model, attaches the result observer,
 * and wires the back and submit buttons. Submit checks that both fields are filled and identical,
 * then builds a ResetPasswordRequest from the confirm text and the session user id. The request is
 * sent only when a network is connected, and the outcome arrives later through
 * mResetPasswordObserver rather than as a return value.
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.content.Context
import android.os.Bundle
import android.widget.ImageButton
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.brasaren.core.util.SessionManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.BaseViewModelActivity
import com.torvaza.deltacorepro.ui.dashboard.data.AuthenticattionViewModel
import com.torvaza.deltacorepro.ui.dashboard.data.ResetPasswordRequest
import okhttp3.ResponseBody
import org.jetbrains.anko.connectivityManager

class ResetPasswordActivity : BaseViewModelActivity<AuthenticattionViewModel>() {
    override fun getLayout(): Int = R.layout.reset_password

    override fun getMenu(): Int = 0

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network, for example in airplane mode, it returns false.
     */
    fun hasConnection(context: Context): Boolean {
        val activeNetwork = context.connectivityManager.activeNetworkInfo

        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true
        }

        return false
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProviders.of(this).get(AuthenticattionViewModel::class.java)
        val resetPasswordResponse = mViewModel.resetPasswordResponse
        // Removing before observing leaves a single registration of this observer even if
        // bindViews runs again.
        resetPasswordResponse.removeObserver(mResetPasswordObserver)
        resetPasswordResponse.observe(this, mResetPasswordObserver)

        val txtNewpassword = findViewById<TextInputEditText>(R.id.txtNewpassword)
        val txtConfirmPassword = findViewById<TextInputEditText>(R.id.txtConfirmMobileno)

        findViewById<ImageButton>(R.id.imgBtnPasswordBack).setOnClickListener() {
            onBackPressed()
        }
        findViewById<MaterialButton>(R.id.btnRetrievePassword).setOnClickListener {
            // Checks run in order and stop at the first failure, so only one toast appears; with
            // both fields empty, only "Enter your new password" is shown.
            if (txtNewpassword.text!!.length == 0) {
                Toast.makeText(this, "Enter your new password", Toast.LENGTH_SHORT).show();
                return@setOnClickListener

            }
            if (txtConfirmPassword.text!!.length == 0) {
                Toast.makeText(this, "Enter your confirm password", Toast.LENGTH_SHORT).show();
                return@setOnClickListener

            }

            // This is an exact string comparison, so "abc" and "abc " count as a mismatch.
            if (txtNewpassword.text.toString() != txtConfirmPassword.text.toString()) {
                Toast.makeText(this, "Password does not match.", Toast.LENGTH_SHORT).show();
                return@setOnClickListener
            }

            val resetPasswordRequest= ResetPasswordRequest()
            // The confirm text can be sent because the equality check above guarantees it matches
            // the new password.
            resetPasswordRequest.password=txtConfirmPassword.text.toString()
            resetPasswordRequest.userid= SessionManager.getUserId(applicationContext).toInt()
            // This toast is shown before the connectivity check, so when offline it is followed at
            // once by the connection error.
            Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT).show();
            if (hasConnection(this)) {
                mViewModel.resetPassword(resetPasswordRequest)
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

            }

        }

    }

    /**
     * Any emitted body is treated as success, and its content is never read. Going back then
     * closes this screen. A failed request emits null and only shows an error.
     */
    private val mResetPasswordObserver = Observer<ResponseBody?> {
        if (it == null) return@Observer showMessage(R.string.err_something_wrong)

        Toast.makeText(this, "Successfully Changed", Toast.LENGTH_SHORT).show();
        onBackPressed()
    }

    /**
     * Left empty, so no loading indicator is shown while the request is in flight.
     */
    override fun isProcessing(isLoading: Boolean) {
    }

    /**
     * The observer calls this to show the failure message when the response is null.
     */
    override fun showMessage(messageResId: Int) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }
}
