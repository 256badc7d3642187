/*
 * Maps a profile element whose values all come from XML attributes rather than child elements;
 * each is optional and null when absent. As a data class it gets value-based equals, hashCode,
 * toString and copy over all twelve properties. Several Kotlin names differ from their attribute
 * names, so match the XML by the annotation, not the property. For example, passNo fills
 * passportNumber, mothersName fills motherName, and the _perm attributes fill address, township
 * and stateDivision.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.Attribute

/**
 * The field and parameter annotations carry the same names, which lets Simple XML build the object
 * through this constructor.
 */
data class ProfileDetailVO(
    @field:Attribute(name = "name", required = false)
    @param:Attribute(name = "name", required = false)
    val name: String? = null,

    @field:Attribute(name = "mobileNumber", required = false)
    @param:Attribute(name = "mobileNumber", required = false)
    val mobileNumber: String? = null,

    @field:Attribute(name = "email", required = false)
    @param:Attribute(name = "email", required = false)
    val email: String? = null,

    @field:Attribute(name = "stateCode", required = false)
    @param:Attribute(name = "stateCode", required = false)
    val stateCode: String? = null,

    @field:Attribute(name = "nrcNumber", required = false)
    @param:Attribute(name = "nrcNumber", required = false)
    val nrcNumber: String? = null,

    @field:Attribute(name = "passNo", required = false)
    @param:Attribute(name = "passNo", required = false)
    val passportNumber: String? = null,

    @field:Attribute(name = "dob", required = false)
    @param:Attribute(name = "dob", required = false)
    val dob: String? = null,

    @field:Attribute(name = "mothersName", required = false)
    @param:Attribute(name = "mothersName", required = false)
    val motherName: String? = null,

    @field:Attribute(name = "gender", required = false)
    @param:Attribute(name = "gender", required = false)
    val gender : String? = null,

    @field:Attribute(name = "address_perm", required = false)
    @param:Attribute(name = "address_perm", required = false)
    val address: String? = null,

    @field:Attribute(name = "township_city_perm", required = false)
    @param:Attribute(name = "township_city_perm", required = false)
    val township: String? = null,

    @field:Attribute(name = "state_division_perm", required = false)
    @param:Attribute(name = "state_division_perm", required = false)
    val stateDivision: String? = null,
)
