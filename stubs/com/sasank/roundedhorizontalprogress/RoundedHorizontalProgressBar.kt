// Stand-in for roundedhorizontalprogress's RoundedHorizontalProgressBar: a rounded horizontal bar that animates to a progress.
package com.sasank.roundedhorizontalprogress

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ProgressBar

class RoundedHorizontalProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    init {
        val radius = 100f * resources.displayMetrics.density
        // The stub always draws a light grey track and a fixed blue bar and reads none of the
        // library's own colour attributes from the layout, so colours set in XML are not shown.
        val track = GradientDrawable().apply { cornerRadius = radius; setColor(Color.LTGRAY) }
        val bar = GradientDrawable().apply { cornerRadius = radius; setColor(Color.parseColor("#0645A4")) }
        progressDrawable = LayerDrawable(arrayOf(track, ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL))).apply {
            setId(0, android.R.id.background)
            setId(1, android.R.id.progress)
        }
    }

    /** Moves the bar to [progress] over [duration] ms; 0 sets it at once. */
    fun animateProgress(duration: Int, progress: Int) {
        if (duration <= 0) {
            this.progress = progress
            return
        }
        ObjectAnimator.ofInt(this, "progress", this.progress, progress).apply {
            this.duration = duration.toLong()
            start()
        }
    }
}
