package com.mm.easypay.mobilemoney.components

import android.content.Context
import android.util.AttributeSet

/**
 * The notification detail's image pager, scrolling by itself like the home banner.
 */
class NotiScrollableViewPager(context: Context, attrs: AttributeSet) : AutoScrollViewPager(context, attrs)
