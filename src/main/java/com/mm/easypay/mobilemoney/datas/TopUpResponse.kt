/*
 * Maps an XML Response element into four optional strings with Simple XML. Each value carries both
 * param and field annotations so Simple XML can fill it through the constructor, and a missing
 * element leaves the value null.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The same element names appear in XmlResponse, which also reads a name attribute.
 */
@Root(name = "Response")
class TopUpResponse(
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
    @field:Element(name = "TransactionId", required = false) val transactionId: String? = null
)
