/*
 * Pairs a payment type with its cash-back percentage, defaulting to an empty string and 0.0.
 */
package com.mm.easypay.mobilemoney.datas

class OperatorVO(
    var paymentType: String = "",
    var cashBackPercent: Double = 0.0,
) {
}
