/*
 * Simple XML model of the same Response shape, except that ResponseMessage binds to
 * CustomerDetailsVO.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The Response name attribute is stored in type, while ResponseCode and ResponseStatus stay raw
 * strings that callers must interpret.
 */
@Root(name = "Response")
open class ProfileResponse(
    @param:Element(name = "ResponseCode", required = false)
    @field:Element(name = "ResponseCode", required = false)
    val responseCode: String? = null,
    @param:Element(name = "ResponseStatus", required = false)
    @field:Element(name = "ResponseStatus", required = false)
    val responseStatus: String? = null,
    @param:Element(name = "ResponseMessage", required = false)
    @field:Element(name = "ResponseMessage", required = false)
    val responseMessage: CustomerDetailsVO? = null,
    @param:Attribute(name = "name", required = false)
    @field:Attribute(name = "name", required = false)
    val type: String? = null
)
