/*
 * Contract for running a cache scan or clean and watching its Status.
 */
package com.brasaren.core.scan

import androidx.lifecycle.LiveData

interface Scanner {
  fun scanResultChannel(): LiveData<Status>
  fun cleanResultChannel(): LiveData<Status>

  suspend fun performAntiVirusScan()
  suspend fun cleanCache()
}
