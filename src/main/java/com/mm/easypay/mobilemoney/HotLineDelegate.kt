/*
 * Callbacks for a hotline choice: either a phone number is tapped or the choice is cancelled.
 */
package com.mm.easypay.mobilemoney

interface HotLineDelegate {

    fun clickPhone(phNumber: String)
    fun clickCancel()
}
