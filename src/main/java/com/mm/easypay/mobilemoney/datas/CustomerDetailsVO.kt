/*
 * Maps an XML wrapper to its optional nested profile detail, which stays null when absent.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.Element

data class CustomerDetailsVO (
    @field:Element(name = "custmerProfileDetails", required = false)
    @param:Element(name = "custmerProfileDetails", required = false)
    val profileDetail: ProfileDetailVO? = null
)
