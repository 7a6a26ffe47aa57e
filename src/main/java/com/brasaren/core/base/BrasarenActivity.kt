package com.brasaren.core.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Open base for activities. It adds nothing beyond AppCompatActivity.
 */
open class BrasarenActivity : AppCompatActivity()
