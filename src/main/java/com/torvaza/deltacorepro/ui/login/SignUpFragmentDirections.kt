/*
 * Builds the single navigation action from the register fragment back to sign-in, without
 * arguments, for NavController.navigate.
 */
package com.torvaza.deltacorepro.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torvaza.deltacorepro.R

class SignUpFragmentDirections private constructor() {
    companion object {
        fun actionRegisterFragmentToSignInFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_registerFragment_to_signInFragment)
    }
}
