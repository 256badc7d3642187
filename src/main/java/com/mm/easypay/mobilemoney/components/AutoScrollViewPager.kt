/*
 * A ViewPager that turns pages on a timer. A delayed Handler message runs scrollOnce and then
 * posts itself again, so scrolling continues until stopAutoScroll removes the pending message. At
 * construction, reflection replaces ViewPager's internal scroller with a DurationScroller. Each
 * timed page change runs with autoScrollFactor and then restores swipeScrollFactor, so user swipes
 * keep their own speed. The direction, cycle and border-animation settings decide what happens at
 * the first and last pages.
 */
package com.mm.easypay.mobilemoney.components

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.animation.Interpolator
import androidx.viewpager.widget.ViewPager
import java.lang.ref.WeakReference

open class AutoScrollViewPager : ViewPager {
    /**
     * Pause between automatic page changes, in milliseconds.
     */
    var interval = DEFAULT_INTERVAL.toLong()

    private var direction = RIGHT

    private var isCycleScroll = true

    private var isBorderAnimationEnabled = true

    var slideBorderMode: Int = 0

    var isStopScrollWhenTouch = true

    private var autoScrollFactor = 1.0

    private var swipeScrollFactor = 1.0

    private var handler: MyHandler? = null

    /**
     * Stays null if the reflection in setViewPagerScroller fails; in that case startAutoScroll()
     * does nothing and the handler never scrolls.
     */
    var scroller: DurationScroller? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        handler = MyHandler(this)
        setViewPagerScroller()
    }

    //Start auto scroll
    fun startAutoScroll() {
        scroller?.let{
            // For example, with interval 1500, a duration of 600, autoScrollFactor 2.0 and
            // swipeScrollFactor 1.0, the first delay is 1500 + 600 / 2.0 * 1.0 = 1800 ms.
            val delayInMills = interval + (scroller!!.duration / autoScrollFactor) * swipeScrollFactor
            sendScrollMessage(delayInMills.toLong())
        }
    }

    /**
     * Unlike the no-argument version, this posts even when the scroller is null, and the handler
     * then returns without scrolling.
     */
    fun startAutoScroll(delayTimeInMills: Int) {
        sendScrollMessage(delayTimeInMills.toLong())
    }

    //Stop auto scroll
    fun stopAutoScroll() {
        // Only the pending message is removed; a page animation already running still finishes.
        handler!!.removeMessages(SCROLL_WHAT)
    }

    fun setSwipeScrollDurationFactor(scrollFactor: Double) {
        swipeScrollFactor = scrollFactor
    }

    fun setAutoScrollDurationFactor(scrollFactor: Double) {
        autoScrollFactor = scrollFactor
    }

    private fun sendScrollMessage(delayTimeInMills: Long) {
        // Removing the old message first keeps at most one pending, so repeated start calls do not
        // stack timers.
        handler!!.removeMessages(SCROLL_WHAT)
        handler!!.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills)
    }

    // Replaces ViewPager's internal scroller so the scroll duration can be scaled
    private fun setViewPagerScroller() {
        try {
            // Private ViewPager field names are read by reflection; if either field is missing,
            // the error is logged and scroller stays null.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val interpolatorField = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolatorField.isAccessible = true

            scroller = DurationScroller(
                context,
                interpolatorField.get(null) as Interpolator
            )
            scrollerField.set(this, scroller)
        } catch (e: IllegalAccessException) {
            Log.e(TAG, "setViewPagerScroller: ", e)
        } catch (e: NoSuchFieldException) {
            Log.e(TAG, "setViewPagerScroller: ", e)
        }

    }

    //scroll only once
    fun scrollOnce() {
        val adapter = adapter
        var currentItem = currentItem
        val totalCount = adapter?.count ?: -100
        // With no adapter, or fewer than two pages, there is nothing to scroll to.
        if (adapter == null || totalCount <= 1) {
            return
        }

        // For example, with 5 pages, current page 4 and direction RIGHT, nextItem is 5, which
        // equals totalCount; the pager wraps to page 0 only when cycling is enabled, and otherwise
        // stays on page 4 while the timer keeps firing.
        val nextItem = if (direction == LEFT) --currentItem else ++currentItem
        if (nextItem < 0) {
            if (isCycleScroll) {
                setCurrentItem(totalCount - 1, isBorderAnimationEnabled)
            }
        } else if (nextItem == totalCount) {
            if (isCycleScroll) {
                setCurrentItem(0, isBorderAnimationEnabled)
            }
        } else {
            // Moves between middle pages always animate; wraps animate only when border animation
            // is enabled.
            setCurrentItem(nextItem, true)
        }
    }

    /**
     * Any stored value other than LEFT is reported as RIGHT.
     */
    fun getDirection(): Int = if (direction == LEFT) LEFT else RIGHT

    /**
     * Set the direction of the auto scroll
     *
     * @param direction
     * {LEFT, RIGHT}
     */
    fun setDirection(direction: Int) {
        // Not validated; any value other than LEFT makes scrollOnce move right.
        this.direction = direction
    }

    fun setInterval(intervalInMills: Int) {
        interval = intervalInMills.toLong()
    }

    /**
     * Set is cycle scroll
     *
     * @param isCycle
     */
    fun setCycle(isCycle: Boolean) {
        isCycleScroll = isCycle
    }

    fun setBorderAnimation(isBorderAnimation: Boolean) {
        isBorderAnimationEnabled = isBorderAnimation
    }

    /**
     * The pager is held through a WeakReference so that pending messages do not keep it in memory.
     */
    private class MyHandler(autoScrollViewPager: AutoScrollViewPager) : Handler() {
        private val autoScrollViewPager: WeakReference<AutoScrollViewPager>

        init {
            this.autoScrollViewPager = WeakReference(autoScrollViewPager)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SCROLL_WHAT -> {
                    val pager = autoScrollViewPager.get()
                    // If the pager is gone or has no scroller, the loop ends without posting
                    // again.
                    if (pager?.scroller == null) {
                        return
                    }
                    // The auto factor is set only around scrollOnce, so the smooth scroll that
                    // setCurrentItem starts uses it; afterwards swipeScrollFactor is restored for
                    // user swipes.
                    pager.scroller!!.scrollDurationFactor = pager.autoScrollFactor
                    pager.scrollOnce()
                    pager.scroller!!.scrollDurationFactor = pager.swipeScrollFactor
                    // The next delay is interval plus the raw scroller duration, with no factor
                    // applied as it is in startAutoScroll().
                    pager.sendScrollMessage(pager.interval + pager.scroller!!.duration)
                }
            }
        }
    }

    companion object {
        /**
         * The what code used for every auto-scroll message, so removeMessages clears exactly
         * these.
         */
        const val SCROLL_WHAT = 0

        private val TAG = "AutoScrollViewPager"

        //in millis
        const val DEFAULT_INTERVAL = 1500

        const val LEFT = 0
        const val RIGHT = 1

        const val SLIDE_BORDER_MODE_NONE = 0

        const val SLIDE_BORDER_MODE_CYCLE = 1

        const val SLIDE_BORDER_MODE_TO_PARENT = 2
    }

}
