/*
 * Supplies the navigation action from the forgot-password screen to sign-in; the private
 * constructor leaves only the companion factory for callers.
 */
package com.torvaza.deltacorepro.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torvaza.deltacorepro.R

class ForgotPasswordFragmentDirections private constructor() {
    companion object {
        fun actionForgotPasswordFragmentToSignInFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_forgotPasswordFragment_to_signInFragment)
    }
}
