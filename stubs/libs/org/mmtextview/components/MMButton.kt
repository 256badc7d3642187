// Stand-in for org.mmtextview (not served by the registries this build uses): a plain Button with the XML constructors.
package org.mmtextview.components

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class MMButton : Button {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
