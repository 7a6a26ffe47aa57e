/*
 * Runs the sign-in flow's host screen: it loads the sign-in Koin module, listens for a local
 * broadcast that fills the txtimno field, and opens the system uninstall prompt if the package
 * "com.torvaza.deltacore" is installed. Four view-model LiveData streams are observed, and every
 * one sends Outcome.Progress to the shared progress bar and Outcome.Failure to a toast. A
 * successful login stores the session, clears the task and opens the dashboard or the
 * update-details screen, depending on a stored flag. What onCreate registers, onDestroy undoes.
 */
package com.torvaza.deltacorepro.ui.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.findNavController
import com.brasaren.core.support.Outcome
import com.brasaren.core.util.SessionManager
import com.google.android.material.textfield.TextInputEditText
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.MeeProtectActivity
import com.torvaza.deltacorepro.di.signInModule
import com.torvaza.deltacorepro.ui.dashboard.DashboardActivity
import com.torvaza.deltacorepro.ui.dashboard.UpdateDetailsActivity
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules

class SignInActivity : MeeProtectActivity() {
    private val signInViewModel: SignInViewModel by viewModel()
    /**
     * The Pair's first value is the success flag, and its second is the message that is shown when
     * that flag is false.
     */
    private val loginResponseObserver = Observer<Outcome<Pair<Boolean, String>>> {
        when (it) {
            is Outcome.Success -> {
                if (it.data.first) {
                    // The login state is saved before this activity finishes so the next screen
                    // already sees a logged-in session.
                    SessionManager.setLogin(this@SignInActivity, true)
                    // finishAffinity closes this activity and any below it in the task, so Back
                    // from the next screen does not return to sign-in.
                    finishAffinity()
                    // Only the exact string "1" leads to DashboardActivity; any other value,
                    // including null, leads to UpdateDetailsActivity.
                    if (SessionManager.getFLAG(applicationContext)=="1"){
                        startActivity<DashboardActivity>()
                    }else{
                        startActivity<UpdateDetailsActivity>()
                    }

                } else {
                    Toast.makeText(
                        this@SignInActivity,
                        it.data.second,
                        Toast.LENGTH_SHORT
                    ).apply {
                        show()
                    }
                }
            }
            is Outcome.Progress -> isProcessing(it.isLoading)
            is Outcome.Failure -> {
                // When the exception has no localized message, the generic error string is shown
                // instead.
                Toast.makeText(
                    this@SignInActivity,
                    it.e.localizedMessage ?: getString(R.string.err_something_wrong),
                    Toast.LENGTH_SHORT
                ).apply {
                    show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The module has to be loaded before the lazily created signInViewModel is first read, and
        // that first read happens at the observe calls below.
        loadKoinModules(signInModule)
        setContentView(R.layout.activity_sign_in)
        // Registering through LocalBroadcastManager means only in-process broadcasts with the
        // action "custom-event-names" reach mMessageReceiver.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, IntentFilter("custom-event-names"))
        val packages = packageManager?.getInstalledApplications(PackageManager.GET_META_DATA)
        if (packages != null) {
            // Ask the user to remove the older edition of the app if it is still installed
            for (k in 0..packages.size) {
                // The range 0..packages.size includes packages.size itself, so this check skips
                // that value before indexing, and the loop reads only real entries.
                if (packages.size != k) {
                    val packageName = packages[k].packageName

                    // Each match starts the system uninstall prompt without waiting for it, and
                    // sign-in setup carries on underneath.
                    if (packageName == "com.torvaza.deltacore") {
                        val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
                        intent.data = Uri.parse("package:com.torvaza.deltacore")
                        startActivity(intent)
                    }
                }
            }
        }
        // Observing with this activity as owner delivers results only while it is started and
        // removes the observers when it is destroyed.
        signInViewModel.loginResponse.observe(this, loginResponseObserver)
        signInViewModel.registrationResponse.observe(this, registrationResponseObserver)
        signInViewModel.retrievePwdResponse.observe(this, retrievePasswordObserver)
        signInViewModel.updatePromoDetailResponse.observe(this, updateObserver)


    }


    override fun onDestroy() {
        // Teardown runs in the reverse order of onCreate and before super.onDestroy.
        unloadKoinModules(signInModule)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    /**
     * All four observers share this bar, so it shows whatever state the most recent Progress event
     * reported, and visibility is written only when it changes.
     */
    private fun isProcessing(isLoading: Boolean) {
        when (isLoading) {
            true -> findViewById<ProgressBar>(R.id.signInProgressBar).apply {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
            }
            else -> findViewById<ProgressBar>(R.id.signInProgressBar).apply {
                if (visibility != View.GONE) {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Copies the broadcast's "message" extra into the txtimno text field.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Get extra data included in the Intent

            val message = intent?.getStringExtra("message")!!
            findViewById<TextInputEditText>(R.id.txtimno).setText(message)
        }
    }

    /**
     * The Triple carries the registration result, and on Success this observer does nothing.
     */
    private val registrationResponseObserver =
        Observer<Outcome<Triple<Boolean, String, String>>> {
            when (it) {
                is Outcome.Success -> {

                }
                is Outcome.Progress -> isProcessing(it.isLoading)
                is Outcome.Failure -> {
                    Toast.makeText(
                        this@SignInActivity,
                        it.e.localizedMessage ?: getString(R.string.err_something_wrong),
                        Toast.LENGTH_SHORT
                    ).apply {
                        show()
                    }
                }
            }
        }


    private val retrievePasswordObserver =
        Observer<Outcome<Pair<Boolean, String>>> {
            when (it) {
                is Outcome.Success -> {
                    // The server message is shown whether the flag is true or false.
                    Toast.makeText(
                        this@SignInActivity,
                        it.data.second,
                        Toast.LENGTH_SHORT
                    ).apply {
                        show()
                    }
                    if (it.data.first) {
                        // The back stack is popped only while forgotPasswordFragment is current,
                        // so a late result cannot pop an unrelated screen.
                        if (findNavController(R.id.nav_host_sign_in_fragment).currentDestination?.id == R.id.forgotPasswordFragment) {
                            findNavController(R.id.nav_host_sign_in_fragment).popBackStack()
                        }
                    }
                }
                is Outcome.Progress -> isProcessing(it.isLoading)
                is Outcome.Failure -> {
                    Toast.makeText(
                        this@SignInActivity,
                        it.e.localizedMessage ?: getString(R.string.err_something_wrong),
                        Toast.LENGTH_SHORT
                    ).apply {
                        show()
                    }
                }
            }
        }
    /**
     * On Success this observer does nothing; Progress and Failure are handled like the other
     * observers.
     */
    private val updateObserver = Observer<Outcome<Pair<Boolean, String>>> {
        when(it){
            is Outcome.Success -> {
            }
            is Outcome.Progress -> isProcessing(it.isLoading)
            is Outcome.Failure -> {
                Toast.makeText(
                    this@SignInActivity,
                    it.e.localizedMessage ?: getString(R.string.err_something_wrong),
                    Toast.LENGTH_SHORT
                ).apply {
                    show()
                }
            }
        }
    }
}
