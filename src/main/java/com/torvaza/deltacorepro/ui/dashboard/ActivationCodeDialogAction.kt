/*
 * Second step of the protection purchase flow: it replaces the amount dialog with a non-cancelable
 * activation-code dialog. On submit with a connection, the code goes to addProtectionPlus with the
 * stored email, the amount and the invoice number; without one, only a toast is shown.
 */
package com.torvaza.deltacorepro.ui.dashboard

import android.text.InputType
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.brasaren.core.util.SessionManager

/**
 * Opens a second dialog to collect the activation code. invoiceAmount and invoiceNo from the first
 * dialogs are sent along with it.
 */
class ActivationCodeDialogAction(
    private val fragment: DashboardFragment,
    private val invoiceNo: CharSequence
) : Function2<MaterialDialog, CharSequence, Unit> {

    override fun invoke(amountDialog: MaterialDialog, invoiceAmount: CharSequence) {
        MaterialDialog(fragment.requireActivity()).show {
            title(text = "Activation Code")
            // With waitForPositiveButton set, the callback below runs once, on the positive
            // button, with the final text rather than on each keystroke.
            input(
                hint = "Enter your activation code",
                inputType = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                waitForPositiveButton = true
            ) { dialog, text ->
                if (fragment.activity?.let { with(fragment) { it.hasConnection() } }!!) {
                    Toast.makeText(
                        fragment.requireActivity(),
                        "Please wait",
                        Toast.LENGTH_SHORT
                    ).show()
                    fragment.mViewModel.addProtectionPlus(
                        "addprotection",
                        SessionManager.getEmail(fragment.requireActivity()),
                        text.toString(),
                        invoiceAmount.toString(),
                        invoiceNo.toString()
                    )
                } else {
                    Toast.makeText(
                        fragment.requireActivity(),
                        "No internet connection",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // This runs on both branches, so with no connection the typed code is dropped and
                // the flow must be started again.
                dialog.dismiss()
            }
            negativeButton { dismiss() }
            // Together with the next line, this leaves the buttons as the only way to close the
            // dialog.
            cancelable(false)
            cancelOnTouchOutside(false)
        }
        amountDialog.dismiss()
    }

}
