/*
 * Gates three SignInFragment actions behind runtime permissions. Each ...WithPermissionCheck
 * function runs its action at once if the permission is held, or otherwise requests it under its
 * own code. The fragment must forward its permission results to onRequestPermissionsResult here,
 * which matches the code and runs the action only when verifyPermissions accepts the grants.
 */
package com.torvaza.deltacorepro.ui.login

import permissions.dispatcher.PermissionUtils

/**
 * Codes 8, 9 and 10 must differ from each other so the result handler can tell the requests apart;
 * sign-up uses 11.
 */
private const val REQUEST_CREATEACCOUNT = 8

private val PERMISSION_CREATEACCOUNT =
    arrayOf("android.permission.READ_PHONE_STATE")

private const val REQUEST_DOLOGIN = 9

private val PERMISSION_DOLOGIN =
    arrayOf("android.permission.READ_PHONE_STATE")

private const val REQUEST_DOSCAN = 10

private val PERMISSION_DOSCAN = arrayOf("android.permission.CAMERA")

fun SignInFragment.doScanWithPermissionCheck() {
	// The spread passes every entry of the array, and the action runs only if all of them are
	// held.
	if (PermissionUtils.hasSelfPermissions(requireActivity() , *PERMISSION_DOSCAN)) {
		doScan()
	} else {
		// The Fragment form of requestPermissions sends the answer back to this fragment rather
		// than to its activity.
		requestPermissions(PERMISSION_DOSCAN, REQUEST_DOSCAN)
	}
}

fun SignInFragment.doLoginWithPermissionCheck() {
	if (PermissionUtils.hasSelfPermissions(requireActivity() , *PERMISSION_DOLOGIN)) {
		doLogin()
	} else {
		requestPermissions(PERMISSION_DOLOGIN, REQUEST_DOLOGIN)
	}
}

fun SignInFragment.createAccountWithPermissionCheck() {
	if (PermissionUtils.hasSelfPermissions(requireActivity() , *PERMISSION_CREATEACCOUNT)) {
		createAccount()
	} else {
		requestPermissions(PERMISSION_CREATEACCOUNT, REQUEST_CREATEACCOUNT)
	}
}

/**
 * Only the grant results are checked; a denial runs nothing, and unknown codes fall into the empty
 * else branch.
 */
fun SignInFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
	when (requestCode) {
		REQUEST_CREATEACCOUNT -> {
			if (PermissionUtils.verifyPermissions(*grantResults)) {
				createAccount()
			}
		}
		REQUEST_DOLOGIN -> {
			if (PermissionUtils.verifyPermissions(*grantResults)) {
				doLogin()
			}
		}
		REQUEST_DOSCAN -> {
			if (PermissionUtils.verifyPermissions(*grantResults)) {
				doScan()
			}
		}
		else -> {
		}
	}
}
