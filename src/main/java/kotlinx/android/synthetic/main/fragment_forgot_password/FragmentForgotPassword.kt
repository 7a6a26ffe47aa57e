/*
 * Gives every Fragment typed getters for the forgot-password layout's two fields, their input
 * layouts and two buttons. Each access repeats the findViewById search from requireView(), and
 * nothing is cached.
 */
package kotlinx.android.synthetic.main.fragment_forgot_password

import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.torvaza.deltacorepro.R

// Hand-written in place of the synthetic accessors of fragment_forgot_password: the views ForgotPasswordFragment uses.
val Fragment.txtRegisteredEmail: TextInputEditText get() = requireView().findViewById(R.id.txtRegisteredEmail)
/**
 * Because these getters extend any Fragment, calling one where the layout lacks the id fails at
 * once: findViewById's null reaches a non-null type.
 */
val Fragment.txtRegisteredMobileNumber: TextInputEditText get() = requireView().findViewById(R.id.txtRegisteredMobileNumber)
val Fragment.inputRegisteredEmail: TextInputLayout get() = requireView().findViewById(R.id.inputRegisteredEmail)
val Fragment.inputRegisteredMobileNumber: TextInputLayout get() = requireView().findViewById(R.id.inputRegisteredMobileNumber)
val Fragment.btnRetrievePassword: MaterialButton get() = requireView().findViewById(R.id.btnRetrievePassword)
val Fragment.imgBtnPasswordBack: ImageButton get() = requireView().findViewById(R.id.imgBtnPasswordBack)
