/*
 * Dialog callback that sends the user to the accessibility settings screen through the fragment,
 * then closes the dialog that fired it.
 */
package com.torvaza.deltacorepro.ui.dashboard

import com.afollestad.materialdialogs.MaterialDialog
import com.brasaren.core.util.IntentFactory

class AccessibilityPermissionDialogAction(
    private val fragment: DashboardFragment
) : Function1<MaterialDialog, Unit> {

    override fun invoke(dialog: MaterialDialog) {
        fragment.startActivity(IntentFactory.accessibilityIntent())
        dialog.dismiss()
    }

}
