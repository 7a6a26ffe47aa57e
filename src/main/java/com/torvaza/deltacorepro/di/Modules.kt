/*
 * Koin modules that wire the register endpoint's Retrofit interfaces, the sign-in repository, the
 * scanner and the view models. Each API single builds its own Retrofit instance through
 * registerRetrofit, and all of them use the same mapped base URL.
 */
package com.torvaza.deltacorepro.di

import com.brasaren.core.SOS.PanicAlertAPI
import com.brasaren.core.antitheft.SimChangeAPI
import com.brasaren.core.api.SignInAPI
import com.brasaren.core.api.SignInDataSource
import com.brasaren.core.api.SignInRepository
import com.brasaren.core.scan.AntiVirusScan
import com.brasaren.core.scan.Scanner
import com.torvaza.deltacorepro.ui.dashboard.DashboardViewModel
import com.torvaza.deltacorepro.ui.login.SignInViewModel
import com.torvaza.deltacorepro.ui.scan.ScannerViewModel
import com.torvaza.deltacorepro.utils.NetworkService
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** register.php, which the sign-in, panic and SIM change calls share, lives under this URL. */
private const val REGISTER_BASE_URL = "https://protection-api.example/meprotectwebsrvc/"

/**
 * The base URL passes through NetworkService.serverUrl first, and Retrofit rejects a base URL that
 * does not end in a slash.
 */
private fun registerRetrofit(): Retrofit = Retrofit.Builder()
    .baseUrl(NetworkService.serverUrl(REGISTER_BASE_URL))
    .addConverterFactory(GsonConverterFactory.create())
    .build()

val signInModule = module {
    // single keeps one instance per Koin container, and this is the SignInAPI that the get() in
    // SignInRepository receives.
    single { registerRetrofit().create(SignInAPI::class.java) }
    single<SignInDataSource> { SignInRepository(androidApplication(), get()) }
    viewModel { SignInViewModel(get()) }
}

val dashboardModule = module {
    single { registerRetrofit().create(PanicAlertAPI::class.java) }
    single { registerRetrofit().create(SimChangeAPI::class.java) }
    single<Scanner> { AntiVirusScan(androidApplication()) }
    viewModel { DashboardViewModel(androidApplication()) }
    // viewModel gives each owner its own instance. ScannerViewModel receives the Scanner bound
    // above.
    viewModel { ScannerViewModel(get()) }
}
