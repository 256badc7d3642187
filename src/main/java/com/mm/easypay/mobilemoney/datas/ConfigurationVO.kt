package com.mm.easypay.mobilemoney.datas

/**
 * One entry of the server's settings list (cash-back percentages, app version, denominations,
 * operator regexes, hotline), looked up by subGroup, type and name.
 */
class ConfigurationVO(
    var group: String? = null,
    var subGroup: String? = null,
    var type: String? = null,
    var name: String? = null,
    var value: String? = null
)
