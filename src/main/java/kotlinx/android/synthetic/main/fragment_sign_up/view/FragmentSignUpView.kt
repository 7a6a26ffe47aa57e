package kotlinx.android.synthetic.main.fragment_sign_up.view

import android.view.View
import com.google.android.material.button.MaterialButton
import com.torvaza.deltacorepro.R

// Hand-written in place of the synthetic view accessors of fragment_sign_up: the view SignUpFragment uses.
val View.btnSignUp: MaterialButton get() = findViewById(R.id.btnSignUp)
