/*
 * Subclasses the AndroidX ListPreference without adding behaviour, forwarding all four
 * constructors so it can be inflated from preference XML or built in code under its own class
 * name.
 */
package com.mm.easypay.mobilemoney.components

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

class MMListPreference : ListPreference {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context?) : super(context) {}
}
