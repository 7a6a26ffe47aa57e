/*
 * Collects profile details, validates them and submits them as an UpdateDataRequest through the
 * shared view model. bindViews attaches mUpdateProfileObserver to updateUserProfileResponse and
 * wires the submit button. The name, email and retailer id are required, and the email must also
 * pass isEmail. The date of birth and anniversary are sent exactly as typed. Submission depends on
 * a connectivity check, and the observer handles the result asynchronously by setting the session
 * flag and moving to the dashboard.
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.brasaren.core.ext.putPreference
import com.brasaren.core.util.SessionManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.BaseViewModelActivity
import com.torvaza.deltacorepro.ui.dashboard.data.AuthenticattionViewModel
import com.torvaza.deltacorepro.ui.dashboard.data.UpdateDataRequest
import okhttp3.ResponseBody
import org.jetbrains.anko.connectivityManager
import org.jetbrains.anko.startActivity

class UpdateDetailsActivity : BaseViewModelActivity<AuthenticattionViewModel>() {

    /**
     * Any emitted body is treated as success; a failed request emits null and only shows an error.
     * The "prefKeyflag" value "1" is written to the "prefs:session" preferences before the
     * dashboard starts. finish() then removes this screen from the back stack, so back does not
     * return to the form.
     */
    private val mUpdateProfileObserver = Observer<ResponseBody?> {
        if (it == null) return@Observer showMessage(R.string.err_something_wrong)

        Toast.makeText(this, "Successfully Updated", Toast.LENGTH_SHORT).show();
        this.getSharedPreferences(SessionManager.PREFERENCE, Context.MODE_PRIVATE)
            .putPreference(SessionManager.PREF_KEY_FLAG, "1")
        startActivity<DashboardActivity>()
        finish()

    }
    override fun getLayout(): Int = R.layout.updatedetails

    override fun getMenu(): Int = 0

    /**
     * Returns true only for a non-null active network that reports itself connected.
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
        val updateProfileResponse = mViewModel.updateUserProfileResponse
        // Removing the observer first means a repeated bindViews call still leaves exactly one
        // registration.
        updateProfileResponse.removeObserver(mUpdateProfileObserver)
        updateProfileResponse.observe(this, mUpdateProfileObserver)

        val txtPersonName = findViewById<TextInputEditText>(R.id.txtPersonName)
        val txtPersonEmail = findViewById<TextInputEditText>(R.id.txtPersonEmail)
        val txtRetailerId = findViewById<TextInputEditText>(R.id.txtRetailerId)
        // The date of birth and anniversary fields are never validated, so empty text is sent as
        // an empty string.
        val txtDob = findViewById<TextInputEditText>(R.id.txtDob)
        val txtAnniversary = findViewById<TextInputEditText>(R.id.txtAnniversary)

        findViewById<MaterialButton>(R.id.btnSignUp).setOnClickListener {
            // Validation stops at the first failure; an empty email shows "Enter your email." and
            // never reaches the format check.
            if (txtPersonName.text!!.length == 0) {
                Toast.makeText(this, "Enter your name", Toast.LENGTH_SHORT).show();
                return@setOnClickListener

            }
            if (txtPersonEmail.text!!.length == 0) {
                Toast.makeText(this, "Enter your email.", Toast.LENGTH_SHORT).show();
                return@setOnClickListener

            }
            // This check runs only after the email is known to be non-empty, so the "valid email"
            // message appears only for text that is present but malformed.
            if (!isEmail(txtPersonEmail.text.toString())) {
                Toast.makeText(this, "Enter valid email.", Toast.LENGTH_SHORT).show();
                return@setOnClickListener
            }


            // The retailer id is only checked for emptiness; its content is not otherwise
            // validated.
            if (txtRetailerId.text!!.length == 0) {
                Toast.makeText(this, "Enter your Retailer Id.", Toast.LENGTH_SHORT).show();
                return@setOnClickListener

            }

            // Every field is copied from the raw text of its input, with no trimming.
            val updateDataRequest= UpdateDataRequest()
            updateDataRequest.dob=txtDob.text.toString()
            updateDataRequest.aniversary=txtAnniversary.text.toString()
            updateDataRequest.retid=txtRetailerId.text.toString()
            updateDataRequest.username=txtPersonName.text.toString()
            updateDataRequest.emailid=txtPersonEmail.text.toString()
            updateDataRequest.userid= SessionManager.getUserId(applicationContext).toInt()

            // "Please wait" is shown before the network check, so offline users see it followed by
            // the connection error.
            Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT).show();
            if (hasConnection(this)) {
            mViewModel.updateUserProfile(updateDataRequest)
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

            }

        }

    }

    fun isEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Left empty, so no progress indicator is shown during the update.
     */
    override fun isProcessing(isLoading: Boolean) {
    }

    /**
     * The observer calls this when the update response is null.
     */
    override fun showMessage(messageResId: Int) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }
}
