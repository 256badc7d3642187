/*
 * Maps an optional favlist XML element onto TTlist, which stays null when the element is absent.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.Element

class FavouriteListVO(
    @field:Element(name = "favlist", required = false)
    @param:Element(name = "favlist", required = false)
    val TTlist: TTList? = null
)
