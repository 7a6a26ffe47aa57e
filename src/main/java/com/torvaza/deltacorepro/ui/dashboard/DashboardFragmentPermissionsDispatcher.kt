/*
 * Wraps five DashboardFragment actions so that each runs only once its own set of runtime
 * permissions is held. Each wrapper checks its permission array and either calls the action at
 * once or asks the system for the missing grants under a fixed request code. The result handler
 * maps that code back to the same action and runs it only if every requested permission was
 * granted. The code is the only shared state between request and result, so each action's
 * permission array and code must stay paired.
 */
@file:JvmName("DashboardFragmentPermissionsDispatcher")

package com.torvaza.deltacorepro.ui.dashboard

import android.Manifest
import permissions.dispatcher.PermissionUtils

/**
 * The result handler matches only these codes; a result under any other code is dropped and the
 * action never runs.
 */
private const val REQUEST_OPENDEVICETRACKING = 2

/**
 * All four must be held together. Granting location alone still leads to a request, and the action
 * waits.
 */
private val PERMISSION_OPENDEVICETRACKING = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_SMS,
        Manifest.permission.RECEIVE_SMS)

private const val REQUEST_OPENINTRUDERSELFIESETTINGS = 3

private val PERMISSION_OPENINTRUDERSELFIESETTINGS = arrayOf(Manifest.permission.CAMERA)

private const val REQUEST_OPENSMSBACKUP = 4

private val PERMISSION_OPENSMSBACKUP = arrayOf(Manifest.permission.READ_SMS)

private const val REQUEST_SCANNOWABOVEMARSHMALLOW = 5

private val PERMISSION_SCANNOWABOVEMARSHMALLOW = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

private const val REQUEST_SCANNOWBELOWMARSHMALLOW = 6

private val PERMISSION_SCANNOWBELOWMARSHMALLOW = arrayOf(Manifest.permission.CLEAR_APP_CACHE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

fun DashboardFragment.openSmsBackupWithPermissionCheck() {
    // hasSelfPermissions is true only when every listed permission is already held. In that case
    // the action runs at once and no dialog appears.
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_OPENSMSBACKUP)) {
        openSmsBackup()
    } else {
        // The fragment is not suspended here. The action runs later, from
        // onRequestPermissionsResult, only if the fragment forwards its system callback to that
        // function.
        requestPermissions(PERMISSION_OPENSMSBACKUP, REQUEST_OPENSMSBACKUP)
    }
}

fun DashboardFragment.openIntruderSelfieSettingsWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_OPENINTRUDERSELFIESETTINGS)) {
        openIntruderSelfieSettings()
    } else {
        requestPermissions(PERMISSION_OPENINTRUDERSELFIESETTINGS, REQUEST_OPENINTRUDERSELFIESETTINGS)
    }
}

fun DashboardFragment.scanNowAboveMarshmallowWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_SCANNOWABOVEMARSHMALLOW)) {
        scanNowAboveMarshmallow()
    } else {
        requestPermissions(PERMISSION_SCANNOWABOVEMARSHMALLOW, REQUEST_SCANNOWABOVEMARSHMALLOW)
    }
}

fun DashboardFragment.scanNowBelowMarshmallowWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_SCANNOWBELOWMARSHMALLOW)) {
        scanNowBelowMarshmallow()
    } else {
        requestPermissions(PERMISSION_SCANNOWBELOWMARSHMALLOW, REQUEST_SCANNOWBELOWMARSHMALLOW)
    }
}

fun DashboardFragment.openDeviceTrackingWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_OPENDEVICETRACKING)) {
        openDeviceTracking()
    } else {
        requestPermissions(PERMISSION_OPENDEVICETRACKING, REQUEST_OPENDEVICETRACKING)
    }
}

/**
 * This is not an override, so the fragment's own permission callback must call it with the same
 * code and results.
 */
fun DashboardFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_OPENDEVICETRACKING -> {
            // verifyPermissions needs every entry to be granted. For example, with fine and coarse
            // location granted but READ_SMS denied, tracking is skipped and nothing signals the
            // denial.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openDeviceTracking()
            }
        }
        REQUEST_OPENINTRUDERSELFIESETTINGS -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openIntruderSelfieSettings()
            }
        }
        REQUEST_OPENSMSBACKUP -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openSmsBackup()
            }
        }
        REQUEST_SCANNOWABOVEMARSHMALLOW -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                scanNowAboveMarshmallow()
            }
        }
        REQUEST_SCANNOWBELOWMARSHMALLOW -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                scanNowBelowMarshmallow()
            }
        }
    }
}
