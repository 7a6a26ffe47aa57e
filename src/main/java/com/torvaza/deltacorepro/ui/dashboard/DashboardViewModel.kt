package com.torvaza.deltacorepro.ui.dashboard

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.brasaren.core.base.App
import com.brasaren.core.support.Outcome
import com.brasaren.core.util.AppAnalyzer
import com.brasaren.core.util.SecurityManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class DashboardViewModel(application: Application) : ViewModel() {

    /**
     * Keyed by package name. Insertion order follows AppAnalyzer's result, so the emitted list
     * keeps that order. Replaced whole by each load, so a lookup on the main thread sees the old
     * map or the new one.
     */
    @Volatile
    private var _installedApps: Map<String, App> = LinkedHashMap()

    private val _shouldRefresh = MutableLiveData<Boolean>()
    /**
     * Every set on _shouldRefresh, even to the same true, starts a fresh load.
     */
    val installedApps: LiveData<Outcome<List<App>>> = _shouldRefresh
        .switchMap {
            liveData(viewModelScope.coroutineContext) {
                emit(Outcome.loading(true))
                try {
                    val data = withContext(Dispatchers.IO) {
                        val installedApps = AppAnalyzer.installedApps(application)
                        val lockedApps = SecurityManager.getLockedApps(application)
                        // A new map, so apps gone since the last load drop out of the list and of
                        // appDetail lookups.
                        _installedApps = LinkedHashMap(installedApps)
                        // The list holds the same App objects as the map, so the locked flags set
                        // below still show in it.
                        val list = _installedApps.values.toList()
                        // Flag the apps the user has locked
                        if (!lockedApps.isNullOrEmpty()) {
                            for (packageName in lockedApps) {
                                if (_installedApps.containsKey(packageName)) {
                                    _installedApps[packageName]?.isLocked = true
                                }
                            }
                        }
                        list
                    }
                    // Loading is turned off before either result, so the UI never stays loading.
                    emit(Outcome.loading(false))
                    emit(Outcome.success(data))
                } catch (ex: Exception) {
                    Timber.e(ex)
                    emit(Outcome.loading(false))
                    emit(Outcome.failure(ex))
                }
            }
        }

    private val _appPackageName = MutableLiveData<String>()

    val appDetail: LiveData<Outcome<App>> = _appPackageName
        .switchMap {
            liveData(viewModelScope.coroutineContext) {
                emit(Outcome.loading(true))
                try {
                    // An unknown package, or one asked for before the first load fills the map,
                    // throws here and is emitted as failure.
                    val data = _installedApps[it]!!
                    emit(Outcome.loading(false))
                    emit(Outcome.success(data))
                } catch (ex: Exception) {
                    Timber.e(ex)
                    emit(Outcome.loading(false))
                    emit(Outcome.failure(ex))
                }
            }
        }

    init {
        fetchInstalledApps()
    }

    fun fetchInstalledApps() {
        // Uses setValue, so callers must be on the main thread.
        _shouldRefresh.value = true
    }

    fun getAppDetail(packageName: String) {
        _appPackageName.value = packageName
    }

}
