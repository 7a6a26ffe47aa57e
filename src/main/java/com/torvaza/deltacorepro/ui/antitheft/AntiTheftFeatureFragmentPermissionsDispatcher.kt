/*
 * Guards two fragment actions behind runtime permission checks. Each WithPermissionCheck function
 * runs its action at once if the permissions are already held, and otherwise requests them under
 * its own request code. The fragment must forward its permission results to
 * onRequestPermissionsResult. That function matches the request code and then calls the action,
 * the denial callback or the never-ask callback.
 */
package com.torvaza.deltacorepro.ui.antitheft

import android.Manifest

import permissions.dispatcher.PermissionUtils

/**
 * Request codes 0 and 1 must stay distinct, because the result handler dispatches on the code
 * alone.
 */
private const val REQUEST_ENABLEINTRUDERALERT = 0

private val PERMISSION_ENABLEINTRUDERALERT = arrayOf(Manifest.permission.CAMERA)

fun AntiTheftFeatureFragment.enableIntruderAlertWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_ENABLEINTRUDERALERT)) {
        enableIntruderAlert()
    } else {
        requestPermissions(PERMISSION_ENABLEINTRUDERALERT, REQUEST_ENABLEINTRUDERALERT)
    }
}

private const val REQUEST_ENABLERINGALARM = 1

/**
 * Both SMS permissions are checked together, and the ring alarm is enabled only when every entry
 * is granted.
 */
private val PERMISSION_ENABLERINGALARM = arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)

fun AntiTheftFeatureFragment.enableRingAlarmWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_ENABLERINGALARM)) {
        enableRingAlarm()
    } else {
        requestPermissions(PERMISSION_ENABLERINGALARM, REQUEST_ENABLERINGALARM)
    }
}

fun AntiTheftFeatureFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Request codes other than the two handled below are ignored, and no callback runs for them.
    when (requestCode) {
        REQUEST_ENABLEINTRUDERALERT -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                enableIntruderAlert()
            } else {
                // A denial with no rationale to show is treated as never-ask-again, so
                // onNeverAskCamera is called instead of the plain denial callback.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ENABLEINTRUDERALERT)) {
                    onNeverAskCamera()
                } else {
                    onCameraPermissionDenied()
                }
            }
        }
        REQUEST_ENABLERINGALARM -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                enableRingAlarm()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ENABLERINGALARM)) {
                    ringAlarmNeverAskPermission()
                } else {
                    ringAlarmPermissionDenied()
                }
            }
        }
    }
}
