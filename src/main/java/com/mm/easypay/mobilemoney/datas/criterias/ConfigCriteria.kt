/*
 * A single configuration group name, which defaults to an empty string.
 */
package com.mm.easypay.mobilemoney.datas.criterias

class ConfigCriteria(
    var group: String = ""
)
