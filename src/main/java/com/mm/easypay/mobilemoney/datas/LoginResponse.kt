/*
 * Maps the XML root element Response from a login call onto an object of fourteen nullable
 * strings, each read from a child element of the same name. Every element is optional, so an
 * element missing from the XML leaves its property null instead of failing the parse. Each value
 * is annotated on both the field and the constructor parameter, so Simple XML can fill it either
 * way. The four lower-case properties at the end only read back their capitalised counterparts and
 * hold no state of their own.
 */
package com.mm.easypay.mobilemoney.datas

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each annotated name must match the XML tag exactly, including case, as with isUpgradable and
 * PossibleAmountForSelF.
 */
@Root(name = "Response")
class LoginResponse(
    @field:Element(name = "ResponseCode", required = false)
    @param:Element(name = "ResponseCode", required = false)
    val responseCode: String? = null,

    @field:Element(name = "ResponseStatus", required = false)
    @param:Element(name = "ResponseStatus", required = false)
    val responseStatus: String? = null,

    @field:Element(name = "ResponseMessage", required = false)
    @param:Element(name = "ResponseMessage", required = false)
    val responseMessage: String? = null,

    @field:Element(name = "GroupName", required = false)
    @param:Element(name = "GroupName", required = false)
    val GroupName: String? = null,

    @field:Element(name = "GroupId", required = false)
    @param:Element(name = "GroupId", required = false)
    val GroupId: String? = null,

    @field:Element(name = "MemberName", required = false)
    @param:Element(name = "MemberName", required = false)
    val MemberName: String? = null,

    @field:Element(name = "Email", required = false)
    @param:Element(name = "Email", required = false)
    val Email: String? = null,

    @field:Element(name = "CanSendBills", required = false)
    @param:Element(name = "CanSendBills", required = false)
    val CanSendBills: String? = null,

    @field:Element(name = "UserType", required = false)
    @param:Element(name = "UserType", required = false)
    val UserType: String? = null,

    @field:Element(name = "MostUsedBP", required = false)
    @param:Element(name = "MostUsedBP", required = false)
    val MostUsedBP: String? = null,

    @field:Element(name = "Subtype", required = false)
    @param:Element(name = "Subtype", required = false)
    val Subtype: String? = null,

    @field:Element(name = "UserId", required = false)
    @param:Element(name = "UserId", required = false)
    val UserId: String? = null,

    @field:Element(name = "PossibleAmountForSelF", required = false)
    @param:Element(name = "PossibleAmountForSelF", required = false)
    val PossibleAmountForSelF: String? = null,

    @field:Element(name = "isUpgradable", required = false)
    @param:Element(name = "isUpgradable", required = false)
    val isUpgradable: String? = null,
) {
    // The screens read these under lower-case names; the stored JSON keeps the capitalised ones.
    val subtype @JvmName("subtypeValue") get() = Subtype
    // Without a JvmName, memberName and MemberName would both compile to getMemberName() and clash
    // on the JVM. The same holds for each of these four pairs.
    val memberName @JvmName("memberNameValue") get() = MemberName
    val userId @JvmName("userIdValue") get() = UserId
    val possibleAmountForSelF @JvmName("possibleAmountForSelfValue") get() = PossibleAmountForSelF
}
