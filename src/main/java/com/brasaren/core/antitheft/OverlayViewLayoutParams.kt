package com.brasaren.core.antitheft

import android.graphics.PixelFormat
import android.os.Build
import android.view.WindowManager

/**
 * Window parameters for the full-screen views drawn over other apps: the SIM lock screen and the
 * pattern lock over locked apps. The window takes focus and touches so the password or the
 * pattern can be entered.
 */
object OverlayViewLayoutParams {

    @Suppress("DEPRECATION")
    fun getParams() = WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
        PixelFormat.TRANSLUCENT
    )
}
