/*
 * Builds NavDirections for the two navigation actions out of the sign-in fragment, without
 * arguments, to pass to NavController.navigate; the private constructor leaves only the companion
 * functions.
 */
package com.torvaza.deltacorepro.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torvaza.deltacorepro.R

class SignInFragmentDirections private constructor() {
    companion object {
        fun actionSignInFragmentToRegisterFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_signInFragment_to_registerFragment)

        fun actionSignInFragmentToForgotPasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_signInFragment_to_forgotPasswordFragment)
    }
}
