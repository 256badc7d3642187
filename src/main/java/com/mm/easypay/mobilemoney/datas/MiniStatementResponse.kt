/*
 * Maps the XML root element Response from a mini-statement call onto five nullable strings, one
 * per child element. An element absent from the XML leaves its value null.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Declared open, so other response classes can extend it and inherit these five mappings.
 */
@Root(name = "Response")
open class MiniStatementResponse(
    @field:Element(name = "ResponseCode", required = false)
    @param:Element(name = "ResponseCode", required = false)
    val responseCode: String? = null,

    @field:Element(name = "ResponseStatus", required = false)
    @param:Element(name = "ResponseStatus", required = false)
    val responseStatus: String? = null,

    @field:Element(name = "ResponseMessage", required = false)
    @param:Element(name = "ResponseMessage", required = false)
    val responseMessage: String? = null,

    @field:Element(name = "messageForMobileApp", required = false)
    @param:Element(name = "messageForMobileApp", required = false)
    val messageForMobileApp: String? = null,

    @field:Element(name = "TransactionId", required = false)
    @param:Element(name = "TransactionId", required = false)
    val transactionId: String? = null,
)
