/*
 * Shows one installed app's details from the activity-shared DashboardViewModel. Each Success
 * outcome of appDetail fills in the icon, a name-plus-version label, the install path and a
 * bulleted permission list, and enables the two buttons. Other outcomes leave the screen
 * unchanged. Both button listeners launch their intents with the package name stored during that
 * load.
 */
package com.torvaza.deltacorepro.ui.analyzer

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.method.ScrollingMovementMethod
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.brasaren.core.base.App
import com.brasaren.core.support.Outcome
import com.brasaren.core.util.IntentFactory
import com.google.android.material.button.MaterialButton
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.ui.dashboard.DashboardViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AppDetailFragment : Fragment() {

    // 1.1 Private
    private lateinit var appPackageName: String

    // 4.1 Dependency Injection
    private val analyzerViewModel by sharedViewModel<DashboardViewModel>()

    // 8.1 Observer Definition
    private val appDetailObserver: Observer<Outcome<App>> = Observer { outcome ->
        when(outcome){
            is Outcome.Success -> loadAppDetail(outcome.data)
            else -> {}
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This runs after onCreateView has returned, so requireView in loadAppDetail finds the
        // view. Using viewLifecycleOwner stops delivery once that view is destroyed.
        analyzerViewModel.appDetail.observe(viewLifecycleOwner, appDetailObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_detail, container, false).apply {
            findViewById<MaterialButton>(R.id.btnAppInfo).setOnClickListener {
                // Both listeners read appPackageName at click time, so they act on whichever app
                // loaded last.
                startActivity(IntentFactory.appDetailIntent(appPackageName))
            }
            findViewById<MaterialButton>(R.id.btnAppUninstall).setOnClickListener {
                startActivity(IntentFactory.deleteAppIntent(appPackageName))
            }
        }
    }

    private fun loadAppDetail(app: App) {
        with(app) {

            // This is stored before the buttons are enabled, so a click that follows finds it set.
            appPackageName = packageName

            requireView().findViewById<MaterialButton>(R.id.btnAppInfo).isEnabled = true
            requireView().findViewById<MaterialButton>(R.id.btnAppUninstall).isEnabled = true

            requireView().findViewById<ImageView>(R.id.appIcon).setImageDrawable(icon)
            // set app name
            requireView().findViewById<TextView>(R.id.appName).apply {
                val spannable = SpannableStringBuilder()

                spannable.append(name)
                spannable.append("\n")

                // The platform's tab_indicator_text colour tints the version so it reads as
                // secondary to the name.
                val color = ContextCompat.getColor(requireContext(), android.R.color.tab_indicator_text)
                val foregroundColorSpan = ForegroundColorSpan(color)

                // set app version, scaled down and tinted
                val versionStart = spannable.length
                // versionStart marks where the version begins. For example, the name "Maps" plus
                // its newline gives 5, so both spans cover only the version line.
                spannable.append(getString(R.string.temp_app_version, version))
                // This shrinks the version to 60% size. With INCLUSIVE_EXCLUSIVE, text inserted at
                // the span's start would take the style, but text appended after its end would
                // not.
                spannable.setSpan(RelativeSizeSpan(.6f), versionStart, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                spannable.setSpan(foregroundColorSpan, versionStart, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                setText(SpannedString(spannable), TextView.BufferType.SPANNABLE)
            }
            // set app install location
            requireView().findViewById<TextView>(R.id.appInstallLocation).text = path
            // set permission header
            requireView().findViewById<TextView>(R.id.permissionHeader).text = getString(R.string.temp_permissions, name)
            // set permissions
            requireView().findViewById<TextView>(R.id.appPermissions).apply {
                // This lets the TextView scroll its own text, so lines past its height can be
                // reached by dragging.
                movementMethod = ScrollingMovementMethod()

                val span = SpannableStringBuilder()
                // An empty permissions collection leaves the text empty. Otherwise each entry
                // becomes one line, and the last line also ends in a newline.
                for (permission in permissions) {
                    // permissions with bullet
                    val start = span.length
                    span.append(permission)
                    // The bullet span ends before the newline appended next, and 10 is the gap
                    // between bullet and text.
                    span.setSpan(BulletSpan(10), start, span.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    span.append("\n")
                }
                setText(SpannedString(span), TextView.BufferType.SPANNABLE)
            }
        }
    }
}
