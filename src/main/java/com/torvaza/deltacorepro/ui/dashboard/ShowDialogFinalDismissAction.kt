/*
 * Singleton callback with no state; invoking it only dismisses the supplied dialog.
 */
package com.torvaza.deltacorepro.ui.dashboard

import com.afollestad.materialdialogs.MaterialDialog

object ShowDialogFinalDismissAction : Function1<MaterialDialog, Unit> {

    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }

}
