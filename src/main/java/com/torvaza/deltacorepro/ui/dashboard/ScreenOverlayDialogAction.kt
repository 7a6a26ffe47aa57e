/*
 * Dialog callback that opens overlay-permission settings for this package, with the result
 * returning under REQUEST_OVERLAY_PERMISSION, then closes the dialog.
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.os.Build
import com.afollestad.materialdialogs.MaterialDialog
import com.brasaren.core.util.IntentFactory

class ScreenOverlayDialogAction(
    private val fragment: DashboardFragment
) : Function1<MaterialDialog, Unit> {

    override fun invoke(dialog: MaterialDialog) {
        // Below API 23 nothing is launched, yet the dialog still closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.startActivityForResult(
                IntentFactory.screenOverlayIntent(fragment.requireContext().packageName),
                DashboardFragment.REQUEST_OVERLAY_PERMISSION
            )
        }
        dialog.dismiss()
    }

}
