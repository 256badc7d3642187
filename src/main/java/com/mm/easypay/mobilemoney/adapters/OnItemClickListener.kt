package com.mm.easypay.mobilemoney.adapters

/**
 * Told the position of the tapped row.
 */
fun interface OnItemClickListener {
    /**
     * A fun interface, so a lambda can be passed wherever a listener is needed.
     */
    fun onItemClick(position: Int)
}
