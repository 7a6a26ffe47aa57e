/*
 * Every property is a var with a default, so App() builds an empty value that callers fill in
 * afterward.
 */
package com.brasaren.core.base

import android.graphics.drawable.Drawable

data class App(
    var name: String = "",
    var packageName: String = "",
    var icon: Drawable? = null,
    var version: String = "",
    var path: String = "",
    var isLocked: Boolean = false,
    var cacheSize: Long = 0L,
    var permissions: List<String> = listOf()
)
