/*
 * Top-up request fields, all held as strings that default to empty, including the amount and pin.
 */
package com.mm.easypay.mobilemoney.datas.criterias

class EpMpTopUpCriteria(
    var toPhoneNumber: String = "",
    var fromPhoneNumber: String = "",
    var operator: String = "",
    var amount: String = "",
    var pin: String = "",
    var uniqueDeviceKey : String = "",
    var appId : String = "",
    var accountType : String = "",
)
