/*
 * Typed getters over the sign-up layout: edit texts for each field, TextInputLayouts for showing
 * errors, the country code picker and the buttons. Each read runs findViewById again from
 * requireView(), so repeated reads repeat the search, and a read after the view is destroyed
 * throws.
 */
package kotlinx.android.synthetic.main.fragment_sign_up

import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker
import com.torvaza.deltacorepro.R

// Hand-written in place of the synthetic accessors of fragment_sign_up: the views SignUpFragment uses.
val Fragment.txtPersonName: TextInputEditText get() = requireView().findViewById(R.id.txtPersonName)
val Fragment.txtPersonEmail: TextInputEditText get() = requireView().findViewById(R.id.txtPersonEmail)
val Fragment.txtPersonMobile: TextInputEditText get() = requireView().findViewById(R.id.txtPersonMobile)
val Fragment.txtImeiNumber: TextInputEditText get() = requireView().findViewById(R.id.txtImeiNumber)
val Fragment.txtRegisterPwd: TextInputEditText get() = requireView().findViewById(R.id.txtRegisterPwd)
val Fragment.txtRegisterCnfPwd: TextInputEditText get() = requireView().findViewById(R.id.txtRegisterCnfPwd)
val Fragment.txtRetailerId: TextInputEditText get() = requireView().findViewById(R.id.txtRetailerId)
val Fragment.txtActivationCode: TextInputEditText get() = requireView().findViewById(R.id.txtActivationCode)
val Fragment.txtDeviceModel: TextInputEditText get() = requireView().findViewById(R.id.txtDeviceModel)
val Fragment.txtDob: TextInputEditText get() = requireView().findViewById(R.id.txtDob)
val Fragment.txtAnniversary: TextInputEditText get() = requireView().findViewById(R.id.txtAnniversary)
val Fragment.txtInvoiceNo: TextInputEditText get() = requireView().findViewById(R.id.txtInvoiceNo)
/**
 * Shares its name with the getter in the other-detail package, so the import decides which
 * layout's view is meant.
 */
val Fragment.txtInvoiceValue: TextInputEditText get() = requireView().findViewById(R.id.txtInvoiceValue)
/**
 * Only seven fields get a TextInputLayout getter here; the IMEI, device model, date, anniversary
 * and invoice fields have none, so these getters cannot set errors on them.
 */
val Fragment.inputPersonName: TextInputLayout get() = requireView().findViewById(R.id.inputPersonName)
val Fragment.inputPersonEmail: TextInputLayout get() = requireView().findViewById(R.id.inputPersonEmail)
val Fragment.inputPersonMobile: TextInputLayout get() = requireView().findViewById(R.id.inputPersonMobile)
val Fragment.inputRegisterPwd: TextInputLayout get() = requireView().findViewById(R.id.inputRegisterPwd)
val Fragment.inputRegisterCnfPwd: TextInputLayout get() = requireView().findViewById(R.id.inputRegisterCnfPwd)
val Fragment.inputRetailerId: TextInputLayout get() = requireView().findViewById(R.id.inputRetailerId)
val Fragment.inputActivationCode: TextInputLayout get() = requireView().findViewById(R.id.inputActivationCode)
/**
 * Typed as the hbb20 CountryCodePicker, so its country methods can be reached without a cast.
 */
val Fragment.ccpx: CountryCodePicker get() = requireView().findViewById(R.id.ccpx)
val Fragment.bt_scan: MaterialButton get() = requireView().findViewById(R.id.bt_scan)
/**
 * A second btnSignUp is declared on View in the view package, for code that holds the inflated
 * root rather than the fragment.
 */
val Fragment.btnSignUp: MaterialButton get() = requireView().findViewById(R.id.btnSignUp)
val Fragment.imgBtnRegisterBack: ImageButton get() = requireView().findViewById(R.id.imgBtnRegisterBack)
