/*
 * Dialog callback that launches the usage-access settings for a result under
 * REQUEST_USAGE_PERMISSION, so the fragment hears back on return, then dismisses the dialog.
 */
package com.torvaza.deltacorepro.ui.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.brasaren.core.util.IntentFactory

class UsagePermissionDialogAction(
    private val fragment: DashboardFragment
) : Function1<MaterialDialog, Unit> {

    override fun invoke(dialog: MaterialDialog) {
        fragment.startActivityForResult(
            IntentFactory.usagePermissionIntent(),
            DashboardFragment.REQUEST_USAGE_PERMISSION
        )
        dialog.dismiss()
    }

}
