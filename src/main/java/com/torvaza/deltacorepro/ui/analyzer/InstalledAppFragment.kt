/*
 * Shows installed apps in a swipe-to-refresh list, fed by a view model shared with the hosting
 * activity. The view model's installedApps stream is watched on the view lifecycle. Progress
 * outcomes toggle the refresh spinner, failures show a snackbar, and successes replace the
 * adapter's whole list. Pulling to refresh asks the view model to fetch again. Tapping a row
 * navigates to the detail screen and requests details for that package through the same view
 * model. Views are bound in onCreateView, the adapter is installed in onViewCreated, and only
 * then, in onActivityCreated, does the observer start reaching the adapter.
 */
package com.torvaza.deltacorepro.ui.analyzer

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brasaren.core.base.App
import com.brasaren.core.ext.ctx
import com.brasaren.core.support.Outcome
import com.google.android.material.snackbar.Snackbar
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.dashboard.DashboardViewModel
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class InstalledAppFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * getSharedViewModel scopes the instance to the hosting activity, so other fragments in that
     * activity get the same object, and it is resolved only on first use.
     */
    private val dashboardViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel<DashboardViewModel>()
    }
    /**
     * Casts on every access, so this is valid only after onViewCreated has set an AppAdapter;
     * earlier it fails.
     */
    private val adapter
        get() = recyclerView.adapter as AppAdapter

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    // Observers
    private val installedAppObserver = Observer<Outcome<List<App>>> { outcome ->
        when (outcome) {
            is Outcome.Progress -> swipeRefreshLayout.isRefreshing = outcome.isLoading
            is Outcome.Failure -> {
                // Falls back to a generic message when the exception carries no localized message.
                val message = outcome.e.localizedMessage ?: getString(R.string.err_something_wrong)
                Snackbar.make(swipeRefreshLayout, message, Snackbar.LENGTH_SHORT).show()
            }
            is Outcome.Success -> adapter.addInstalledApps(outcome.data)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered after onViewCreated has installed the adapter, so a Success delivered
        // immediately on registration finds it; viewLifecycleOwner stops updates once the view is
        // destroyed.
        dashboardViewModel.installedApps.observe(viewLifecycleOwner, installedAppObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.view_swipe_refresh, container, false)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        recyclerView = view.findViewById(R.id.recycler_view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = AppAdapter(itemClick = ::onShowAppDetail)
    }

    private fun onShowAppDetail(packageName: String) {
        // The detail is requested through the shared view model, where the destination screen can
        // observe it.
        findNavController().navigate(R.id.action_installedAppFragment_to_appDetailFragment)
        dashboardViewModel.getAppDetail(packageName)
    }

    override fun onRefresh() {
        dashboardViewModel.fetchInstalledApps()
    }

    // APP ADAPTER

    private class AppAdapter(
            private val apps: ArrayList<App> = arrayListOf(),
            private val itemClick: (String) -> Unit
    ) : RecyclerView.Adapter<AppAdapter.ViewHolder>() {

        /**
         * Replaces rather than appends: a list of 3 apps followed by one of 5 shows 5 rows, not 8.
         */
        fun addInstalledApps(newApps: List<App>) {
            apps.clear()
            apps += newApps
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_installed_app, parent, false)
            return ViewHolder(view, itemClick)
        }

        override fun getItemCount(): Int = apps.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindApp(apps[position])
        }

        class ViewHolder(v: View, private val itemClick: (String) -> Unit) : RecyclerView.ViewHolder(v) {
            private val appIcon = v.findViewById<ImageView>(R.id.img_app_icon)
            private val appName = v.findViewById<TextView>(R.id.lbl_app_name)
            private val appPermissions = v.findViewById<TextView>(R.id.lbl_app_permission_count)

            fun bindApp(app: App) {
                appIcon.setImageDrawable(app.icon)
                appName.text = app.name

                // Builds the permission count, a newline, then the permissions label, with only
                // the label drawn at half size.
                val builder = SpannableStringBuilder()
                builder.append(app.permissions.size.toString())
                        .append("\n")

                // Marks where the label begins so the span covers the label and leaves the count
                // at full size.
                val start = builder.length
                builder.append(itemView.ctx.getString(R.string.permissions))
                        .setSpan(RelativeSizeSpan(0.5f), start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                appPermissions.setText(SpannedString(builder), TextView.BufferType.SPANNABLE)

                // Reset on each bind so a recycled holder reports the package of the app it
                // currently shows.
                itemView.setOnClickListener { itemClick(app.packageName) }
            }
        }
    }
}
