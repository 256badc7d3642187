/*
 * Holds the Simple XML list of TT entries, each read as a FavouriteVO, appearing directly without
 * a wrapper element.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.ElementList

data class TTList(
    @param:ElementList(inline = true, entry = "TT", required = false)
    @field:ElementList(inline = true, entry = "TT", required = false)
    val favList: List<FavouriteVO>? = null
)
