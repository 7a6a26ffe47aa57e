/*
 * When the application is created, and after the base class's onCreate, Koin starts with the
 * Android context, its fragment factory, and the sign-in and dashboard modules.
 */
package com.torvaza.deltacorepro

import com.brasaren.core.BrasarenApplication
import com.torvaza.deltacorepro.di.dashboardModule
import com.torvaza.deltacorepro.di.signInModule
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.fragment.koin.fragmentFactory
import org.koin.core.context.startKoin

class MeeProtectApplication : BrasarenApplication() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@MeeProtectApplication)
            fragmentFactory()
            modules(listOf(
                signInModule,
                dashboardModule
            ))
        }
    }
}
