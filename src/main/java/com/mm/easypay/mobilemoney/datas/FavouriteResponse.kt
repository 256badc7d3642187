/*
 * Simple XML model of a Response element whose ResponseMessage child binds to FavouriteListVO,
 * with every element and the name attribute optional.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each value is annotated on both its parameter and its field, so Simple XML can fill these vals
 * through the constructor, and a missing element leaves null.
 */
@Root(name = "Response")
open class FavouriteResponse(
    @param:Element(name = "ResponseCode", required = false)
    @field:Element(name = "ResponseCode", required = false)
    val responseCode: String? = null,
    @param:Element(name = "ResponseStatus", required = false)
    @field:Element(name = "ResponseStatus", required = false)
    val responseStatus: String? = null,
    @param:Element(name = "ResponseMessage", required = false)
    @field:Element(name = "ResponseMessage", required = false)
    val responseMessage: FavouriteListVO? = null,
    @param:Attribute(name = "name", required = false)
    @field:Attribute(name = "name", required = false)
    val type: String? = null
)
