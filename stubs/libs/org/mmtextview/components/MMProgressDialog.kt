// Stand-in for org.mmtextview (not served by the registries this build uses): a spinner progress dialog. It is the
// platform ProgressDialog, so setTitle, setMessage, setCancelable, show, dismiss and isShowing come from there.
package org.mmtextview.components

import android.content.Context

@Suppress("DEPRECATION")
class MMProgressDialog(context: Context) : android.app.ProgressDialog(context)
