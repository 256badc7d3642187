/*
 * An open Simple XML model of a Response element with four optional child strings plus the root's
 * name attribute. Constructor parameters and fields carry matching annotations so Simple XML can
 * build the object through the constructor. Any absent element or attribute leaves its value null.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The name attribute is stored under the property type.
 */
@Root(name = "Response")
open class XmlResponse(
    @param:Element(
        name = "ResponseCode",
        required = false
    )
    @field:Element(
        name = "ResponseCode",
        required = false
    ) val responseCode: String? = null,
    @param:Element(
        name = "ResponseStatus",
        required = false
    )
    @field:Element(
        name = "ResponseStatus",
        required = false
    ) val responseStatus: String? = null,
    @param:Element(
        name = "ResponseMessage",
        required = false
    )
    @field:Element(
        name = "ResponseMessage",
        required = false
    ) val responseMessage: String? = null,
    @param:Element(name = "TransactionId", required = false)
    @field:Element(name = "TransactionId", required = false) val transactionId: String? = null,
    @param:Attribute(name = "name", required = false)
    @field:Attribute(name = "name", required = false) val type: String? = null
)
