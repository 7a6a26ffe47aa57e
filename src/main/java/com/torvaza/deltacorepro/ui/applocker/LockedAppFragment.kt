/*
 * Shows the installed apps as a list and lets the user tap a row to add it to or remove it from
 * the app locker. Creation starts the anti-theft service, and once the activity exists the
 * fragment observes the installedApps outcome of the activity-shared DashboardViewModel. Progress
 * outcomes show or hide the spinner, success replaces the adapter's rows and failure shows a
 * toast. A tap calls SecurityManager, flips the App's isLocked flag and redraws only that row. The
 * adapter is reached through recyclerView, so it is usable only after onCreateView has run.
 */
package com.torvaza.deltacorepro.ui.applocker

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brasaren.core.antitheft.AntiTheftManager
import com.brasaren.core.base.App
import com.brasaren.core.support.Outcome
import com.brasaren.core.util.SecurityManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.dashboard.DashboardViewModel

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class LockedAppFragment : Fragment() {

    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView

    /**
     * Koin returns the ViewModel scoped to the host activity, so this screen sees the same
     * installedApps data as other fragments of that activity; NONE skips locking because access
     * happens on the main thread.
     */
    private val dashboardViewModel: DashboardViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel<DashboardViewModel>()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // Binding to viewLifecycleOwner stops delivery when the view is destroyed; this must
            // follow onCreateView because the observer touches progressBar and the adapter.
            dashboardViewModel.installedApps.observe(viewLifecycleOwner, installedAppObserver)
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped entirely when the fragment has no context yet.
        context?.let {
            val intent = AntiTheftManager.antiTheftServiceIntent(it, "com.brasaren.meecorelib.antitheft:START_SERVICE")
            // From API 26 on, startForegroundService is used, which obliges the started service to
            // promote itself to the foreground soon after starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.startForegroundService(intent)
            } else {
                it.startService(intent)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.common_list_with_progress, container, false)

        progressBar = rootView.findViewById(R.id.listProgressBar)
        recyclerView = rootView.findViewById(R.id.commonList)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = AppAdapter(itemClick = { app, position ->
            onAppSelected(app, position)
        })
        recyclerView.layoutManager = LinearLayoutManager(context)

        return rootView
    }

    /**
     * The App is the same object held in the adapter's list, so changing isLocked here is what the
     * rebind reads; e.g. a locked app at position 3 is removed, set to false, and row 3 redraws
     * with the unlock icon.
     */
    private fun onAppSelected(app: App, position: Int) {
        if (app.isLocked) {
            SecurityManager.removeFromAppLocker(requireContext(), app.packageName)
            app.isLocked = false
        } else {
            SecurityManager.addToAppLocker(requireContext(), app.packageName)
            app.isLocked = true
        }

        adapter.updateItem(position)
    }

    private fun isProcessing(isLoading: Boolean) {
        if (isLoading) {
            // Visibility is only written when it actually changes.
            if (progressBar.visibility != View.VISIBLE) {
                progressBar.visibility = View.VISIBLE
            }
        } else {
            if (progressBar.visibility != View.GONE) {
                progressBar.visibility = View.GONE
            }
        }
    }

    private val installedAppObserver = Observer<Outcome<List<App>>> {
        when (it) {
            is Outcome.Progress -> isProcessing(it.isLoading)
            is Outcome.Success -> adapter.addInstalledApps(it.data)
            is Outcome.Failure -> {
                // A detached fragment has no context, so the toast is dropped; a null exception
                // message falls back to the generic error string.
                context?.let { ctx ->
                    Toast.makeText(ctx, it.e.localizedMessage ?: getString(R.string.err_something_wrong),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Throws if read before onCreateView has initialised recyclerView.
     */
    private val adapter: AppAdapter
        get() = recyclerView.adapter as AppAdapter

    private class AppAdapter(private val apps: ArrayList<App> = ArrayList(),
                             private val itemClick: (App, Int) -> Unit
    ) : RecyclerView.Adapter<AppAdapter.ViewHolder>() {

        /**
         * Replaces every row and redraws the whole list, so each Success outcome fully overwrites
         * the earlier data.
         */
        fun addInstalledApps(newApps: List<App>) {
            apps.clear()
            apps.addAll(newApps)
            notifyDataSetChanged()
        }

        fun updateItem(position: Int) {
            notifyItemChanged(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_locker_app, parent, false)
            return ViewHolder(view, itemClick)
        }

        override fun getItemCount() = apps.size

        override fun onBindViewHolder(holder: AppAdapter.ViewHolder, position: Int) {
            holder.bindApp(apps[position])
        }

        class ViewHolder(v: View, private val itemClick: (App, Int) -> Unit) :
            RecyclerView.ViewHolder(v) {
            fun bindApp(app: App) {
                itemView.findViewById<ImageView>(R.id.lockerAppIcon).setImageDrawable(app.icon)
                itemView.findViewById<TextView>(R.id.lockerAppName).text = app.name
                // The lock icon is chosen on every bind because recycled holders may still show
                // another app's state.
                if(app.isLocked) {
                    itemView.findViewById<ImageView>(R.id.imgLocked).setImageResource(R.drawable.lock1)
                } else {
                    itemView.findViewById<ImageView>(R.id.imgLocked).setImageResource(R.drawable.ic_unlock_white_24dp)
                }

                itemView.setOnClickListener {
                    // The position is read at click time, so it stays correct after rows shift.
                    itemClick(app, adapterPosition)
                }
            }
        }
    }
}
