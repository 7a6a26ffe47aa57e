/*
 * Shows a pattern pad that either enrolls a new unlock pattern or checks the stored one, then
 * opens the app-lock list or an anti-theft screen depending on the feature passed in the
 * arguments. onCreate reads that feature, onCreateView inflates the pad and sets the prompt, and
 * all decisions happen in the listener's onComplete. Whether SecurityManager already holds a
 * pattern is asked again on each completion, which selects enroll or verify mode. During
 * enrollment, patternDrawCount and firstPattern carry the first drawing over to the confirming
 * second one.
 */
package com.torvaza.deltacorepro.ui.applocker

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.brasaren.core.util.SecurityManager
import com.torvaza.deltacorepro.R
import com.torvaza.deltacorepro.base.MeeProtectFragment
import com.torvaza.deltacorepro.ui.antitheft.AntiTheftConfig
import com.torvaza.deltacorepro.ui.antitheft.AntiTheftConfig.Feature

class PatternFragment : MeeProtectFragment() {

    /**
     * Chooses the screen opened after a successful draw: APP_LOCKER goes to the app list, and
     * every other value goes to the anti-theft screen.
     */
    private lateinit var feature: Feature
    private lateinit var patternLockView: PatternLockView
    private lateinit var lblPopupLockScreen: TextView
    /**
     * Zero means enrollment is waiting for the first drawing, and above zero means it is waiting
     * for the confirmation; a mismatch sets it back to zero.
     */
    private var patternDrawCount: Int = 0
    /**
     * Encoded first drawing of a new pattern, compared with the second drawing before anything is
     * saved.
     */
    private var firstPattern: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments raise RuntimeException, and a string that names no Feature makes
        // valueOf throw, so the fragment cannot start without a valid feature.
        feature = arguments?.let {
            Feature.valueOf(it.getString(AntiTheftConfig.BUNDLE_KEY_FEATURE)!!)
        } ?: throw RuntimeException("Invalid arguments")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.view_pattern_overlay, container, false).apply {
            patternLockView = findViewById(R.id.patternLockView)
            lblPopupLockScreen = findViewById(R.id.lblPopupLockScreen)

            patternLockView.addPatternLockListener(patternLockListener)

            findViewById<ImageView>(R.id.imgPopupLockScreen).apply {
                setImageResource(R.mipmap.ic_launcher)
            }

            // With no stored pattern the label gets a second, smaller line with the minimum-length
            // hint, and enrollment mode applies.
            if (!SecurityManager.hasUnlockPattern(this@PatternFragment.context!!)) {
                lblPopupLockScreen.setText(
                    SpannedString(SpannableStringBuilder().apply {
                        append(getString(R.string.draw_pattern))
                        append("\n")
                        // The span starts after the newline, so only the hint line is scaled to
                        // 0.8 of the normal size.
                        val start = length
                        append(getString(R.string.min_draw_pattern))
                        setSpan(
                            RelativeSizeSpan(.8F),
                            start,
                            length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }), TextView.BufferType.SPANNABLE
                )
            } else {
                lblPopupLockScreen.text = getString(R.string.draw_pattern)
            }
        }
    }

    private val patternLockListener = object : PatternLockViewListener {
        override fun onStarted() {
        }

        override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>) {
        }

        override fun onComplete(pattern: MutableList<PatternLockView.Dot>?) {
            // Drawings shorter than MIN_PATTERN_DOTS are ignored without changing any state or
            // clearing the pad.
            if (pattern == null || pattern.size < SecurityManager.MIN_PATTERN_DOTS) return
            val strPattern = PatternLockUtils.patternToString(patternLockView, pattern)
            if (!SecurityManager.hasUnlockPattern(context!!)) {
                // A new pattern is drawn once, then confirmed by drawing it again
                if (patternDrawCount > 0) {
                    // If the first drawing encodes as "012", a second "012" is saved and
                    // navigation follows, while a second "0124" goes to the reset branch.
                    if (strPattern == firstPattern) {
                        SecurityManager.setUnlockPattern(context!!, strPattern)
                        context?.apply {
                            Toast.makeText(this, R.string.msg_pattern_saved, Toast.LENGTH_SHORT)
                                .show()
                        }
                        if (feature == Feature.APP_LOCKER) openAppList() else openAntiTheft()
                    } else {
                        // Restarting the count makes the next drawing a new first pattern, which
                        // overwrites firstPattern; the label is set back to the enrollment prompt
                        // with its hint.
                        patternDrawCount = 0
                        lblPopupLockScreen.setText(
                            SpannedString(SpannableStringBuilder().apply {
                                append(getString(R.string.draw_pattern))
                                append("\n")
                                val start = length
                                append(getString(R.string.min_draw_pattern))
                                setSpan(
                                    RelativeSizeSpan(.8F),
                                    start,
                                    length,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                            }), TextView.BufferType.SPANNABLE
                        )
                        context?.apply {
                            Toast.makeText(
                                this,
                                R.string.err_pattern_mismatch,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        patternLockView.clearPattern()
                    }
                } else {
                    // First drawing of an enrollment: the prompt asks for a redraw, the encoding
                    // is kept and the pad is cleared for the confirmation.
                    lblPopupLockScreen.setText(
                        SpannedString(SpannableStringBuilder().apply {
                            append(getString(R.string.redraw_pattern))
                        }), TextView.BufferType.SPANNABLE
                    )
                    // Uses the same patternToString encoding as strPattern, so the later string
                    // comparison matches like with like.
                    firstPattern = PatternLockUtils.patternToString(patternLockView, pattern)
                    patternDrawCount++
                    patternLockView.clearPattern()
                }
            } else {
                // Verification compares string encodings directly; on a match no state is changed
                // before navigating.
                if (SecurityManager.getUnlockPattern(context!!) == strPattern) {
                    if (feature == Feature.APP_LOCKER) openAppList() else openAntiTheft()
                } else {
                    // A wrong pattern replaces the label text and shakes the label for 700 ms; the
                    // pad is cleared for another try.
                    lblPopupLockScreen.run {
                        text = getString(R.string.err_wrong_pattern)
                        YoYo.with(Techniques.Shake)
                            .duration(700)
                            .playOn(this)
                    }
                    patternLockView.clearPattern()
                }
            }
        }

        override fun onCleared() {
        }
    }

    private fun openAppList() {
        findNavController().navigate(PatternFragmentDirections.actionPatternFragmentToLockerAppListFragment())
    }

    /**
     * Passes the feature as its enum name, the same string form that onCreate turns back into a
     * Feature with valueOf.
     */
    private fun openAntiTheft() {
        findNavController().navigate(
            PatternFragmentDirections.actionPatternFragmentToAntiTheftFeatureFragment(
                feature.name
            )
        )
    }
}
