/*
 * Animates the scanner's laser as a bar sweeping down and back up the framing rectangle. A 0-to-1
 * animator runs while the view is attached to a window and invalidates the view on each frame.
 * drawLaser then maps the animator's current value to a vertical position.
 */
package com.syrazo.qrcode

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import me.dm7.barcodescanner.core.ViewFinderView

open class LaserViewFinderView : ViewFinderView {

    private val valueAnimator: ValueAnimator

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attr: AttributeSet) : super(ctx, attr)

    init {
        valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(2000)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimator()
    }

    override fun onDetachedFromWindow() {
        stopAnimator()
        super.onDetachedFromWindow()
    }

    private fun startAnimator() {
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.repeatMode = ValueAnimator.REVERSE
        // A new listener is added on each attach, and stopAnimator removes all of them, so they do
        // not pile up over attach/detach cycles.
        valueAnimator.addUpdateListener { postInvalidate() }
        valueAnimator.start()
    }

    private fun stopAnimator() {
        valueAnimator.cancel()
        valueAnimator.removeAllUpdateListeners()
    }

    override fun drawLaser(canvas: Canvas) {
        val frame = framingRect

        val lineHeight = 1
        // Laser position moves between the top and bottom of the frame following the animation
        val lineTranslateY = frame.top + (frame.height().toFloat() * (valueAnimator.animatedValue as Float))

        // With top 100, height 400 and value 0.5, y is 300 and the bar spans 297 to 308.
        canvas.drawRect(
                (frame.left + lineHeight + 1).toFloat(),
                lineTranslateY - lineHeight - 2,
                (frame.right - lineHeight).toFloat(),
                lineTranslateY + lineHeight + 7,
                mLaserPaint)
    }
}
