/*
 * Single callback, clickRepeat, which receives the chosen FavouriteVO.
 */
package com.mm.easypay.mobilemoney

import com.mm.easypay.mobilemoney.datas.FavouriteVO

interface FavouriteClickDelegate {
    fun clickRepeat(data: FavouriteVO)
}
