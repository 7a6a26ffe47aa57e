/*
 * A card view that shows a title, a summary and a chip with an ON/OFF state. Construction reads
 * three styled attributes, inflates the layout into the card, caches the three child views and
 * sets the starting text and chip state. The public setters later update those same cached views.
 * applyTransparentTheme replaces the card's fill and shadow with a thin white outline. Clicking
 * the chip only runs the listener from setChipClickListener and does not change its state by
 * itself.
 */
package com.brasaren.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brasaren.core.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import org.jetbrains.anko.dimen

class SwitchMaterialCard @JvmOverloads constructor(context: Context, attrSet: AttributeSet? = null,
                                                   defStyleAttr: Int = 0)
    : MaterialCardView(context, attrSet, defStyleAttr) {
    private lateinit var lblSwitchTitle: TextView
    private lateinit var lblSwitchSummary: TextView
    private lateinit var switchChip: Chip

    init {
        init(context, attrSet)
    }

    private fun init(context: Context, attrSet: AttributeSet?) {
        // The attribute values are copied into locals because the TypedArray can't be read after
        // recycle().
        val typedArray = context.obtainStyledAttributes(attrSet, R.styleable.SwitchMaterialCard)
        val title = typedArray.getString(R.styleable.SwitchMaterialCard_switchText)
        val summary = typedArray.getString(R.styleable.SwitchMaterialCard_switchSummary)
        // An unset switchEnabled defaults to false, so the chip starts as red "OFF".
        val isEnabled = typedArray.getBoolean(R.styleable.SwitchMaterialCard_switchEnabled,
                false)
        typedArray.recycle()

        radius = context.dimen(R.dimen._5sdp).toFloat()
        // With attachToRoot set to true, the layout's children are added to this card and the card
        // itself is returned, so the lookups below search inside the card.
        val convertView = LayoutInflater.from(context)
                .inflate(R.layout.view_switch_button, this, true)
        lblSwitchTitle = convertView.findViewById(R.id.switch_title)
        lblSwitchSummary = convertView.findViewById(R.id.switch_summary)
        switchChip = convertView.findViewById(R.id.switch_chip_button)
        lblSwitchSummary.setText(summary)
        lblSwitchTitle.setText(title)
        // For example, isEnabled true gives the text "ON" on a solid green background, and false
        // gives "OFF" on red.
        switchChip.setText(if (isEnabled) "ON" else "OFF")
        switchChip.chipBackgroundColor = ColorStateList.valueOf(if (isEnabled) Color.GREEN else Color.RED)
    }

    fun applyTransparentTheme() {
        setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        cardElevation = 0f
        strokeWidth = context.dimen(R.dimen._1sdp)
        setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.white)))
    }

    fun setTitle(title: String) {
        lblSwitchTitle.setText(title)
    }

    fun setTitle(title: SpannedString) {
        lblSwitchTitle.setText(title, TextView.BufferType.SPANNABLE)
    }

    fun setSummary(summary: String) {
        lblSwitchSummary.setText(summary)
    }

    fun setSummary(summary: SpannedString) {
        lblSwitchSummary.setText(summary, TextView.BufferType.SPANNABLE)
    }

    /**
     * Uses the same text and colour rule as init, so the two must be kept in step.
     */
    fun setChipEnabled(isEnabled: Boolean) {
        switchChip.setText(if (isEnabled) "ON" else "OFF")
        switchChip.chipBackgroundColor = ColorStateList.valueOf(if (isEnabled) Color.GREEN else Color.RED)
    }

    fun setChipClickListener(listener: () -> Unit) {
        // Each call replaces the previous listener, and the chip's look only changes if the
        // listener calls setChipEnabled.
        switchChip.setOnClickListener { listener() }
    }
}
