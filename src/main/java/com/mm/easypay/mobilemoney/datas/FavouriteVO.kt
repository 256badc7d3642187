/*
 * Holds one favourite entry read from XML attributes by the Simple XML framework. Every attribute
 * is optional and kept as a raw String, so values such as amount, txDate and isOTPRequired arrive
 * unparsed, and any missing attribute stays null.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.Attribute

/**
 * Each property carries both field and param annotations so the framework can fill the constructor
 * parameters of this immutable data class by attribute name.
 */
data class FavouriteVO(
    @field:Attribute(name = "name", required = false)
    @param:Attribute(name = "name", required = false)
    val name: String? = null,
    @field:Attribute(name = "id", required = false)
    @param:Attribute(name = "id", required = false)
    val id: String? = null,
    @field:Attribute(name = "amount", required = false)
    @param:Attribute(name = "amount", required = false)
    val amount: String? = null,
    @field:Attribute(name = "txDate", required = false)
    @param:Attribute(name = "txDate", required = false)
    val txDate: String? = null,
    @field:Attribute(name = "requestType", required = false)
    @param:Attribute(name = "requestType", required = false)
    val requestType: String? = null,
    @field:Attribute(name = "isOTPRequired", required = false)
    @param:Attribute(name = "isOTPRequired", required = false)
    val isOTPRequired: String? = null,
    @field:Attribute(name = "toCustmer", required = false)
    @param:Attribute(name = "toCustmer", required = false)
    val toCustmer: String? = null,
    @field:Attribute(name = "transferTypeCode", required = false)
    @param:Attribute(name = "transferTypeCode", required = false)
    val transferTypeCode: String? = null,
    @field:Attribute(name = "url", required = false)
    @param:Attribute(name = "url", required = false)
    val url: String?  = null
)
