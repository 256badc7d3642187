/*
 * Stretches or shortens every scroll the pager starts by scrollDurationFactor.
 */
package com.mm.easypay.mobilemoney.components

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * The pager's scroller, with each scroll's duration scaled by scrollDurationFactor.
 */
class DurationScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
    var scrollDurationFactor = 1.0

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // For example, 250 ms with a factor of 2.0 becomes 500 ms; the product is truncated to
        // whole milliseconds.
        super.startScroll(startX, startY, dx, dy, (duration * scrollDurationFactor).toInt())
    }
}
