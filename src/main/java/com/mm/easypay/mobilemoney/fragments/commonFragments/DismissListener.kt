/*
 * Button handler that only dismisses the dialog the fragment holds when clicked.
 */
package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.view.View

class DismissListener(val fragment: NewTouUpSlideShowFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.dialog.dismiss()
    }
}
