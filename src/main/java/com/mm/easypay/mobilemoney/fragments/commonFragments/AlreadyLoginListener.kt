/*
 * Button handler: closes the fragment's current dialog, then runs its alreadyLogin step.
 */
package com.mm.easypay.mobilemoney.fragments.commonFragments

import android.view.View

class AlreadyLoginListener(val fragment: NewTouUpSlideShowFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.dialog.dismiss()
        fragment.alreadyLogin()
    }
}
