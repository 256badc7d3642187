/*
 * A Material text input whose setText always parses the incoming text as HTML, first converting it
 * with MMFontUtils.uni2zg on devices that MMFontUtils reports as lacking Unicode support.
 */
package com.mm.easypay.mobilemoney.components

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import org.mmtextview.MMFontUtils

class MMTextInputEditText : TextInputEditText {
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        // Devices without Myanmar Unicode support get the text converted to Zawgyi
        if (!MMFontUtils.isSupportUnicode(context)) {
            // The text is turned into a plain String first, so any spans already on the incoming
            // CharSequence are dropped before the HTML parse.
            super.setText(Html.fromHtml(MMFontUtils.uni2zg(text.toString())), type)
        } else {
            // Even on Unicode devices the text goes through Html.fromHtml, so characters such as <
            // and & are read as markup.
            super.setText(Html.fromHtml(text.toString()), type)
        }
    }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
