/*
 * Collects optional promotional details (anniversary, date of birth, invoice value) after sign-in
 * and sends them through a view model shared with the host activity. Each date picker shows a
 * readable date in its field and keeps a yyyy-MM-dd copy in the field's tag. Save builds a map
 * from those tags, the invoice text and device build strings. The observer set up in
 * onActivityCreated handles the reply and may open the dashboard. Skip opens the dashboard
 * directly.
 */
package com.torvaza.deltacorepro.ui.login

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.datetime.datePicker
import com.brasaren.core.support.Outcome
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.MeeProtectFragment
import com.torvaza.deltacorepro.ui.dashboard.DashboardActivity
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_other_detail.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PromoFragment : MeeProtectFragment() {

    /**
     * Scoped to the activity, so the sign-in screens share one instance and see the same response
     * data.
     */
    private val signInViewModel: SignInViewModel by sharedViewModel()

    /**
     * In the pair, the Boolean decides whether to navigate and the String is the message to toast.
     * Outcomes other than Progress and Success are ignored here.
     */
    private val updateObserver = Observer<Outcome<Pair<Boolean, String>>> {
        if (it is Outcome.Progress) {
            btnSavePromoDetail.isEnabled = !it.isLoading
        } else if (it is Outcome.Success) {
            context?.toast(it.data.second)
            if (it.data.first) {
                activity?.apply {
                    // Clears this activity and those below it in the task, so pressing back on the
                    // dashboard does not return to sign-in.
                    finishAffinity()
                    startActivity<DashboardActivity>()
                }
            }
        }
    }

    private val dobDatePicker by lazy {
        // Built lazily on the first tap, when the fragment is attached; context!! throws if it is
        // not. The doubled quote in the pattern prints one literal apostrophe before the two-digit
        // year.
        MaterialDialog(context!!).datePicker { dialog, datetime ->
            txtPersonDob.setText(
                SimpleDateFormat(
                    "dd MMM ''yy",
                    Locale.ENGLISH
                ).format(datetime.time)
            )
            // The tag keeps the date in the format sent with the promo details
            txtPersonDob.tag =
                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(datetime.time)
            dialog.dismiss()
        }.negativeButton(android.R.string.cancel)
    }

    private val anniversaryDatePicker by lazy {
        // Works the same way as the birth-date picker, but writes to the anniversary field.
        MaterialDialog(context!!).datePicker { dialog, datetime ->
            txtPersonAnniversary.setText(
                SimpleDateFormat(
                    "dd MMM ''yy",
                    Locale.ENGLISH
                ).format(datetime.time)
            )
            txtPersonAnniversary.tag =
                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(datetime.time)
            dialog.dismiss()
        }.negativeButton(android.R.string.cancel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_other_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Using viewLifecycleOwner stops delivery once the fragment's view is destroyed.
        signInViewModel.updatePromoDetailResponse.observe(
            viewLifecycleOwner,
            updateObserver
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtPersonAnniversary.setOnClickListener {
            anniversaryDatePicker.show()
        }
        txtPersonDob.setOnClickListener {
            dobDatePicker.show()
        }

        btnSavePromoDetail.setOnClickListener {
            updateDetail()
        }

        btnSkipPromoDetail.setOnClickListener {
            activity?.apply {
                finishAffinity()
                startActivity<DashboardActivity>()
            }
        }
    }

    private fun updateDetail() {
        // A date never picked has no String tag, so it is sent as an empty string. The model entry
        // joins four Build fields with " | ".
        signInViewModel.updatePromoDetail(
            mapOf(
                "action" to "promotional",
                "aniversary" to (txtPersonAnniversary.tag as? String ?: ""),
                "dob" to (txtPersonDob.tag as? String ?: ""),
                "invoice" to txtInvoiceValue.text.trim().toString(),
                "model" to "${Build.BRAND} | ${Build.MANUFACTURER} | ${Build.MODEL} | ${Build.PRODUCT}"
            )
        )
    }

}
