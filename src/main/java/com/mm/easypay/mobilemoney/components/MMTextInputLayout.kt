package com.mm.easypay.mobilemoney.components

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

/**
 * The text input layout of the app's forms, paired with MMTextInputEditText.
 */
class MMTextInputLayout : TextInputLayout {
    constructor(context: Context) : super(context)
    /**
     * Inflation from a layout uses this constructor; the other two complete the usual View
     * constructor set.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
