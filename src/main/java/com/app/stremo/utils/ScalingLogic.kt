/*
 * Names two scaling choices, CROP and FIT, for callers to pick between.
 */
package com.app.stremo.utils

enum class ScalingLogic {
    CROP, FIT
}
