/*
 * Navigation routes out of the dashboard: the companion's factory methods return NavDirections for
 * each destination, and only the pattern route carries an argument.
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torvaza.deltacorepro.R

/**
 * The constructor is private, so callers use only the companion's factories.
 */
class DashboardFragmentDirections private constructor() {

    /**
     * As a data class, two instances with the same feature string compare equal.
     */
    private data class ActionDashboardFragmentToPatternFragment(
        val antiTheftFeature: String
    ) : NavDirections {

        override fun getActionId(): Int
            = R.id.action_dashboardFragment_to_patternFragment

        /**
         * The argument goes under the key "antiTheftFeature", the name the destination reads it
         * by; each call builds a fresh Bundle.
         */
        override fun getArguments(): Bundle
            = Bundle().apply { putString("antiTheftFeature", antiTheftFeature) }

    }

    companion object {

        /**
         * ActionOnlyNavDirections holds just the action id, with an empty argument bundle.
         */
        fun actionDashboardFragmentToInstalledAppFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_dashboardFragment_to_installedAppFragment)

        fun actionDashboardFragmentToScanFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_dashboardFragment_to_scanFragment)

        fun actionDashboardFragmentToPatternFragment(antiTheftFeature: String): NavDirections =
            ActionDashboardFragmentToPatternFragment(antiTheftFeature)

        fun actionDashboardFragmentToSimChangeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_dashboardFragment_to_simChangeFragment)

        fun actionDashboardFragmentToDeviceTrackerFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_dashboardFragment_to_deviceTrackerFragment)

        fun actionDashboardFragmentToSosFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_dashboardFragment_to_sosFragment)

    }

}
