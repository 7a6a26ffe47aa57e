/*
 * Exposes a Scanner's virus scan and cache clean to the UI, running each in viewModelScope off the
 * main thread. Outcomes arrive through the scanner's own LiveData channels, not return values.
 */
package com.torvaza.deltacorepro.ui.scan

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brasaren.core.scan.Scanner
import com.brasaren.core.scan.Status

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScannerViewModel(private val scanner: Scanner) : ViewModel() {

    val cleanCacheResult: LiveData<Status> = scanner.cleanResultChannel()
    val virusScanResult: LiveData<Status> = scanner.scanResultChannel()

    fun performAntiVirusScan() {
        viewModelScope.launch {
            // The scan uses the IO pool and the clean uses Default, and both coroutines are
            // cancelled when the ViewModel is cleared.
            withContext(Dispatchers.IO) {
                scanner.performAntiVirusScan()
            }
        }
    }

    fun cleanCache() {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                scanner.cleanCache()
            }
        }
    }
}
