/*
 * Runs TimberLogImplementation.init() when the app process is created; open for subclassing.
 */
package com.brasaren.core

import android.app.Application

open class BrasarenApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        TimberLogImplementation.init()
    }
}
