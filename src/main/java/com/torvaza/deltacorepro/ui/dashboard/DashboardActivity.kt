/*
 * Dashboard screen that, once the base class calls bindViews, loads its Koin module, records
 * itself for static lookup, sets up the toolbar and sends this device's Firebase messaging token
 * through ProtectionViewModel. The token is fetched asynchronously and sent only when a network is
 * connected, together with the session's user id. The Koin module loaded in bindViews is unloaded
 * in onDestroy, so the two calls form a pair over the activity's life.
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import com.brasaren.core.util.SessionManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.BaseViewModelActivity
import com.torvaza.deltacorepro.di.dashboardModule
import com.torvaza.deltacorepro.ui.dashboard.data.ProtectionViewModel
import okhttp3.ResponseBody
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import java.lang.ref.WeakReference

class DashboardActivity : BaseViewModelActivity<ProtectionViewModel>() {
    val activity: Activity = this
    private val dashboardViewModel by viewModel<DashboardViewModel> ()
    companion object {
        // The dashboard last created; a weak reference, so a destroyed one is not kept alive.
        private var current = WeakReference<Activity>(null)
        // Returns the dashboard last stored by bindViews, and throws if none was stored or it has
        // been collected.
        fun getActivity(): Activity = current.get()!!
    }

    /**
     * Instance-level route to the companion lookup.
     */
    fun getActivity2(): Activity = Companion.getActivity()

    override fun getLayout(): Int {
        return R.layout.activity_dashboard
    }

    override fun showMessage(messageResId: Int) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show()
    }

    override fun isProcessing(isLoading: Boolean) {

    }

    override fun bindViews(savedInstanceState: Bundle?) {
        // Loaded before anything in this screen can resolve from dashboardModule; onDestroy
        // unloads it.
        loadKoinModules(dashboardModule)
        // Makes this instance the one returned by getActivity.
        current = WeakReference(this)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar);
        supportActionBar?.setTitle(R.string.app_name)
        actionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setHomeButtonEnabled(false)
        actionBar?.setDisplayShowHomeEnabled(false)
        mViewModel = ViewModelProviders.of(this).get(ProtectionViewModel::class.java)
        // Observing with this activity as lifecycle owner delivers responses only while it is
        // active.
        mViewModel.sendTokenResponse.observe(this, mTokenObserver)

        // The result arrives later through the listener; a failed token request is dropped without
        // any message.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(OnCompleteListener<String?> { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }

                val token = task.result
                // The token is sent only when an active network reports connected; otherwise the
                // user just sees a toast.
                if (hasConnection()) {
                    Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show()
                    // Sends the stored user id, the fixed platform label "Android" and the token.
                    mViewModel?.sendToken(
                        SessionManager.getUserId(this),
                        "Android",
                        token!!
                    )
                } else {
                    Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private val onDestinationChangeListener =
        NavController.OnDestinationChangedListener { controller, destination, arguments ->
        }
    private val mTokenObserver = Observer<ResponseBody> { }
    override fun getMenu(): Int {
        return 0
    }

    /**
     * After the default back handling, the toolbar is set up again with the app name and no home
     * or up affordance.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar);
        supportActionBar?.setTitle(R.string.app_name)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
    }

    /**
     * The up button is routed through the same back handling and reported as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * An absent active network gives false, as does one that is not connected.
     */
    fun Context.hasConnection(): Boolean {
        val cm = this.getConnectivityManager()

        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }

    fun Context.getConnectivityManager(): ConnectivityManager {
        // Throws with a message if no connectivity service is available.
        val systemService = getSystemService(Context.CONNECTIVITY_SERVICE)
                ?: throw NullPointerException("null cannot be cast to non-null type android.net.ConnectivityManager")
        return systemService as ConnectivityManager
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        // Removes this screen's definitions from Koin before the base teardown runs.
        unloadKoinModules(dashboardModule)
        super.onDestroy()
    }
}
