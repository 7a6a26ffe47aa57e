/*
 * Builds the navigation actions that leave the pattern screen: one carries no arguments and leads
 * to the app list, the other leads to the anti-theft screen with a feature name. The private
 * constructor means that only the companion factories are used.
 */
package com.torvaza.deltacorepro.ui.applocker

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torvaza.deltacorepro.R

class PatternFragmentDirections private constructor() {
  private data class ActionPatternFragmentToAntiTheftFeatureFragment(
    val antiTheftFeature: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_patternFragment_to_antiTheftFeatureFragment

    override fun getArguments(): Bundle
      {
        val result = Bundle()
        // A new Bundle is built on each call and holds only the feature name, under the key
        // "antiTheftFeature".
        result.putString("antiTheftFeature", this.antiTheftFeature)
        return result
      }
  }

  companion object {
    fun actionPatternFragmentToLockerAppListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_patternFragment_to_lockerAppListFragment)

    fun actionPatternFragmentToAntiTheftFeatureFragment(antiTheftFeature: String): NavDirections =
        ActionPatternFragmentToAntiTheftFeatureFragment(antiTheftFeature)
  }
}
