/*
 * Typed getters for the other-detail layout's date and invoice fields and its save and skip
 * buttons, each doing a fresh findViewById under requireView().
 */
package kotlinx.android.synthetic.main.fragment_other_detail

import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.torvaza.deltacorepro.R

// Hand-written in place of the synthetic accessors of fragment_other_detail: the views PromoFragment uses.
val Fragment.txtPersonDob: TextInputEditText get() = requireView().findViewById(R.id.txtPersonDob)
val Fragment.txtPersonAnniversary: TextInputEditText get() = requireView().findViewById(R.id.txtPersonAnniversary)
/**
 * The sign-up package declares a getter with this same name, so which one a fragment uses depends
 * only on its import.
 */
val Fragment.txtInvoiceValue: TextInputEditText get() = requireView().findViewById(R.id.txtInvoiceValue)
val Fragment.btnSavePromoDetail: MaterialButton get() = requireView().findViewById(R.id.btnSavePromoDetail)
val Fragment.btnSkipPromoDetail: MaterialButton get() = requireView().findViewById(R.id.btnSkipPromoDetail)
