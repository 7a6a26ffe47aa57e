/*
 * Runs openGallery only once camera, write-storage and read-storage permissions are all held, and
 * otherwise asks the system for them. The activity must pass its permission result to
 * onRequestPermissionsResult, which matches it by request code.
 */
@file:JvmName("ProfileActivityPermissionsDispatcher")

package com.torvaza.deltacorepro.ui.profile

import android.Manifest

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_OPENGALLERY = 7

private val PERMISSION_OPENGALLERY = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

fun ProfileActivity.openGalleryWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENGALLERY)) {
        openGallery()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_OPENGALLERY, REQUEST_OPENGALLERY)
    }
}

fun ProfileActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_OPENGALLERY -> {
            // If any permission is refused, or the code is not 7, nothing happens, and the user
            // must trigger the check again.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openGallery()
            }
        }
    }
}
