package com.torvaza.deltacorepro.ui.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.brasaren.core.util.IntentFactory

class UsagePermissionDialogAction(
    private val fragment: DashboardFragment
) : Function1<MaterialDialog, Unit> {

    override fun invoke(p1: MaterialDialog) {
        // The result comes back to the fragment's onActivityResult tagged with request code 1001.
        fragment.startActivityForResult(
            IntentFactory.usagePermissionIntent(),
            1001
        )
        p1.dismiss()
    }

}
