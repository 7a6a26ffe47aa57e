/*
 * Dialog callback that records auto-start as enabled, opens the device's auto-start settings, then
 * closes the dialog.
 */
package com.torvaza.deltacorepro.ui.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.brasaren.core.util.SecurityManager

class AutoStartDialogAction(
    private val fragment: DashboardFragment
) : Function1<MaterialDialog, Unit> {

    override fun invoke(dialog: MaterialDialog) {
        // The flag is stored before the settings screen opens.
        SecurityManager.setAutoStart(fragment.requireContext(), true)
        SecurityManager.openAutoStart(fragment.requireContext())
        dialog.dismiss()
    }

}
