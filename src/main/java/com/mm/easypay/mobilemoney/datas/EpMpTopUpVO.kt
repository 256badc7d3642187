package com.mm.easypay.mobilemoney.datas

/**
 * The EPMP top-up answer: code "200" on success, "1212" when the session is bound elsewhere.
 */
class EpMpTopUpVO(
    var code: String? = null,
    var description: String? = null,
    var amount: String? = null,
    var transactionId: String? = null
)
