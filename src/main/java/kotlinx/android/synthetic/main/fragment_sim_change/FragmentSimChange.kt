package kotlinx.android.synthetic.main.fragment_sim_change

import androidx.fragment.app.Fragment
import com.brasaren.core.widget.SwitchMaterialCard
import com.google.android.material.textfield.TextInputEditText
import com.torvaza.deltacorepro.R

// Hand-written in place of the synthetic accessors of fragment_sim_change: the views SimChangeFragment uses.
val Fragment.cardSimChange: SwitchMaterialCard get() = requireView().findViewById(R.id.cardSimChange)
val Fragment.txtSimChangeAlertNumber1: TextInputEditText get() = requireView().findViewById(R.id.txtSimChangeAlertNumber1)
val Fragment.txtSimChangeAlertNumber2: TextInputEditText get() = requireView().findViewById(R.id.txtSimChangeAlertNumber2)
