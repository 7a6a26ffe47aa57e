/*
 * Maps each anti-theft feature to the text and drawable resources the UI shows for it. Each
 * accessor is a when over the enum that turns the feature into a string from the given Context or
 * into a drawable id. APP_LOCKER has no branch in any of these accessors, so it gets an empty
 * string or 0. The intruder status line is the only one that reads live data, taken from
 * AntiTheftManager.
 */
package com.torvaza.deltacorepro.ui.antitheft

import android.content.Context
import android.text.SpannedString

import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.scale

import com.brasaren.core.antitheft.AntiTheftManager
import com.torvaza.deltacorepro.R

/**
 * Central configuration for the anti-theft features.
 */
object AntiTheftConfig {

    const val BUNDLE_KEY_FEATURE = "antiTheftFeature"

    enum class Feature {
        MOVEMENT_ALERT,
        INTRUDER_ALERT,
        POCKET_ALERT,
        POWER_LATCH_ALERT,
        APP_LOCKER,
        RING_ALERT;

        /**
         * APP_LOCKER falls to the else branch and yields an empty string, so callers should expect
         * blank text for it.
         */
        fun getTitle(context: Context): String {
            return when (this) {
                MOVEMENT_ALERT -> context.getString(R.string.title_movement_alert)
                INTRUDER_ALERT -> context.getString(R.string.title_intruder_alert)
                POCKET_ALERT -> context.getString(R.string.title_pocket_theft_alert)
                POWER_LATCH_ALERT -> context.getString(R.string.title_power_latch_alert)
                RING_ALERT -> context.getString(R.string.title_ring_alarm)
                else -> ""
            }
        }

        fun getStatusTitle(context: Context): SpannedString {
            return when (this) {
                MOVEMENT_ALERT -> {
                    buildSpannedString { append(context.getString(R.string.enable_movement_alert)) }
                }
                INTRUDER_ALERT -> {
                    // The attempt count is fetched on every call of this method and is not stored
                    // in the enum, so rebuilding the status title picks up new attempts.
                    val attempts = AntiTheftManager.getIntruderAttempt(context)
                    buildSpannedString {
                        // The first line is bold. The appended newline puts the attempt count on a
                        // second line beneath it.
                        bold { append(context.getString(R.string.enable_intruder_alert)) }
                        append("\n")
                        // The second line is drawn at 80% size. The attempts value fills the
                        // format argument of temp_unlock_attempt, so an attempts value of 3 shows
                        // that string with 3 substituted.
                        scale(0.8f) { append(context.getString(R.string.temp_unlock_attempt, attempts)) }
                    }
                }
                POCKET_ALERT -> {
                    buildSpannedString { append(context.getString(R.string.enable_pocket_theft)) }
                }
                POWER_LATCH_ALERT -> {
                    buildSpannedString { append(context.getString(R.string.enable_power_latch)) }
                }
                RING_ALERT -> {
                    buildSpannedString { append(context.getString(R.string.enable_ring_alarm)) }
                }
                else -> buildSpannedString { append("") }
            }
        }

        fun getSummary(context: Context): String {
            return when (this) {
                MOVEMENT_ALERT -> context.getString(R.string.movement_summary)
                INTRUDER_ALERT -> context.getString(R.string.intruder_summary)
                POCKET_ALERT -> context.getString(R.string.pocket_theft_summary)
                POWER_LATCH_ALERT -> context.getString(R.string.power_latch_summary)
                RING_ALERT -> context.getString(R.string.ring_alarm_summary)
                else -> ""
            }
        }

        /**
         * Only three features have an illustration. POWER_LATCH_ALERT, RING_ALERT and APP_LOCKER
         * return 0, which is not a valid resource id, so callers must check for it before loading
         * the drawable.
         */
        fun getImage(): Int {
            return when (this) {
                MOVEMENT_ALERT -> R.drawable.img_movement_alert
                INTRUDER_ALERT -> R.drawable.img_intruder_selfie
                POCKET_ALERT -> R.drawable.img_pocket_theft
                else -> 0
            }
        }

        /**
         * The value is recomputed on every access. APP_LOCKER yields 0, the same no-resource value
         * that getImage uses.
         */
        val icon: Int get() {
            return when (this) {
                MOVEMENT_ALERT -> R.drawable.ic_phone_movement_black_24dp
                INTRUDER_ALERT -> R.drawable.ic_intruder_selfie_black_24dp
                POCKET_ALERT -> R.drawable.ic_pocket_black_24dp
                POWER_LATCH_ALERT -> R.drawable.ic_power_plug_black_24dp
                RING_ALERT -> R.drawable.bullhorn
                else -> 0
            }
        }
    }
}
