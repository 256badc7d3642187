// Stand-in for org.mmtextview (not served by the registries this build uses): Myanmar font helpers.
package org.mmtextview

import android.content.Context
import android.graphics.Paint

object MMFontUtils {

    private var supportsUnicode: Boolean? = null

    /**
     * True when the system font shapes Myanmar Unicode: then KA + VIRAMA + KA stacks the second KA
     * under the first, so the cluster is no wider than a single KA. Measured once per process.
     */
    fun isSupportUnicode(context: Context): Boolean =
        supportsUnicode ?: measureUnicodeSupport(context).also { supportsUnicode = it }

    /**
     * Returns the text unchanged: this stand-in has no Unicode-to-Zawgyi conversion, so devices with
     * a Zawgyi font show the Unicode text as it is.
     */
    fun uni2zg(text: String): String = text

    private fun measureUnicodeSupport(context: Context): Boolean {
        val paint = Paint().apply { textSize = 24 * context.resources.displayMetrics.density }
        return paint.measureText("\u1000\u1039\u1000") == paint.measureText("\u1000")
    }
}
