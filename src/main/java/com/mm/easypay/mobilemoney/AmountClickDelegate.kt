/*
 * Single callback that hands the chosen AmountVO to its implementer.
 */
package com.mm.easypay.mobilemoney

import com.mm.easypay.mobilemoney.datas.AmountVO

interface AmountClickDelegate {
    fun clickAmount(amount: AmountVO)
}
