/*
 * Gates SignUpFragment's camera scan behind the CAMERA permission, running doScan at once or after
 * a granted request; the fragment must forward permission results here.
 */
package com.torvaza.deltacorepro.ui.login

import permissions.dispatcher.PermissionUtils

/**
 * Code 11 keeps this request distinct from the sign-in codes 8 to 10.
 */
private const val REQUEST_DOSCAN = 11

private val PERMISSION_DOSCAN = arrayOf("android.permission.CAMERA")

fun SignUpFragment.doScanWithPermissionCheck() {
	if (PermissionUtils.hasSelfPermissions(requireActivity() , *PERMISSION_DOSCAN)) {
		doScan()
	} else {
		requestPermissions(PERMISSION_DOSCAN, REQUEST_DOSCAN)
	}
}

fun SignUpFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
	when (requestCode) {
		REQUEST_DOSCAN -> {
			if (PermissionUtils.verifyPermissions(*grantResults)) {
				doScan()
			}
		}
		else -> {
		}
	}
}
