// Stand-in for speedviewlib's PointerSpeedometer: a 0-100 arc gauge whose pointer moves to speedTo's value.
package com.github.anastr.speedviewlib

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class PointerSpeedometer(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** The speed last asked for, clamped to the gauge's 0..100 range. */
    var speed = 0f
        private set

    /** Where the pointer is drawn now, on its way to [speed]. */
    private var shownSpeed = 0f
    private var animator: ValueAnimator? = null

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.LTGRAY
    }
    private val valuePaint = Paint(trackPaint).apply { color = Color.parseColor("#0645A4") }
    private val pointerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
    }
    private val arc = RectF()

    fun speedTo(speed: Float) {
        this.speed = speed.coerceIn(MIN, MAX)
        animator?.cancel()
        animator = ValueAnimator.ofFloat(shownSpeed, this.speed).apply {
            duration = 2000
            addUpdateListener {
                shownSpeed = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        if (size <= 0f) return
        val stroke = size / 12f
        trackPaint.strokeWidth = stroke
        valuePaint.strokeWidth = stroke
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2f + stroke
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2f + stroke
        arc.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke)
        val sweep = SWEEP * (shownSpeed - MIN) / (MAX - MIN)
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, trackPaint)
        canvas.drawArc(arc, START_ANGLE, sweep, false, valuePaint)
        val angle = Math.toRadians((START_ANGLE + sweep).toDouble())
        val r = arc.width() / 2f
        canvas.drawCircle(
            arc.centerX() + r * Math.cos(angle).toFloat(),
            arc.centerY() + r * Math.sin(angle).toFloat(),
            stroke / 3f, pointerPaint
        )
        textPaint.textSize = size / 6f
        canvas.drawText("%.0f".format(shownSpeed), arc.centerX(), arc.centerY() + textPaint.textSize / 3f, textPaint)
    }

    private companion object {
        /**
         * The range is fixed here and attrs are never read, so a layout cannot set the minimum,
         * maximum or colours, unlike the library's gauge, which reads them from the layout.
         */
        const val MIN = 0f
        const val MAX = 100f
        const val START_ANGLE = 135f
        const val SWEEP = 270f
    }
}
