// Stand-in for Firebase JobDispatcher's JobParameters: what a running job was scheduled with.
package com.firebase.jobdispatcher

import android.os.Bundle

interface JobParameters {
    val tag: String
    val extras: Bundle?
}
