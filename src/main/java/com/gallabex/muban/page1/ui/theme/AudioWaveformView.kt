/*
 * Draws one vertical bar per peak value plus a playhead, and turns touches into 0..1 positions.
 * The setters only store a value and invalidate, so the next onDraw uses the latest peaks, trim
 * range and progress. A touch only reports to the scrub listener and never moves the playhead
 * itself.
 */
package com.gallabex.muban.page1.ui.theme

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** 波形视图：每个峰值一根竖条，裁剪区间外变暗，播放头为一条竖线，触摸回调所在位置 (0..1) */
class AudioWaveformView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var peaks: FloatArray = floatArrayOf()
    private var trimStart = 0f
    private var trimEnd = 1f
    private var progress = 0f
    private var scrubListener: ((Float) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setPeaks(values: FloatArray) {
        peaks = values
        invalidate()
    }

    fun setTrimRange(start: Float, end: Float) {
        trimStart = start
        trimEnd = end
        invalidate()
    }

    fun setProgress(fraction: Float) {
        progress = fraction
        invalidate()
    }

    fun setOnScrubListener(listener: (Float) -> Unit) {
        scrubListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A divisor of at least 1 keeps an empty peaks array from dividing by zero, and the loop
        // then draws nothing.
        val barWidth = width.toFloat() / peaks.size.coerceAtLeast(1)
        for (i in peaks.indices) {
            // This is the bar's centre as a fraction of the width, and it is what gets tested
            // against the trim range: bar 0 of 100 sits at 0.005.
            val pos = (i + 0.5f) / peaks.size
            paint.color = if (pos in trimStart..trimEnd) Color.parseColor("#0066FF") else Color.parseColor("#CBD5E1")
            val h = peaks[i] * height
            val left = i * barWidth
            canvas.drawRect(left + barWidth * 0.2f, (height - h) / 2, left + barWidth * 0.8f, (height + h) / 2, paint)
        }
        paint.color = Color.parseColor("#F43F5E")
        val x = progress * width
        canvas.drawRect(x - 2f, 0f, x + 2f, height.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width == 0) return false
        // Every touch action reports, so a drag streams positions, and an x past either edge
        // clamps to 0 or 1.
        scrubListener?.invoke((event.x / width).coerceIn(0f, 1f))
        return true
    }
}
