/*
 * Supplies the navigation directions for the argument-free action from the installed-app list to
 * the app detail screen.
 */
package com.torvaza.deltacorepro.ui.analyzer

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torvaza.deltacorepro.R

class InstalledAppFragmentDirections private constructor() {
  companion object {
    fun actionInstalledAppFragmentToAppDetailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_installedAppFragment_to_appDetailFragment)
  }
}
