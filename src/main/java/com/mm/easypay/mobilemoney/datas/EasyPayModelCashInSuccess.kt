/*
 * Cash-in success consumer; it puts the XmlResponse into EasyPayModel.response and then emits it.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelCashInSuccess(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<XmlResponse> {
    override fun accept(xmlResponse: XmlResponse?) {
        EasyPayModel.response.data = xmlResponse
        // Active observers are notified during this assignment, so data has to be stored first.
        apiResponse.value = EasyPayModel.response
    }
}
