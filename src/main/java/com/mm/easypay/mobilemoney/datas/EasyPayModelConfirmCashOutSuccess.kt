/*
 * Cash-out confirmation success consumer: the XmlResponse is stored on EasyPayModel.response, then
 * that object becomes the LiveData value, which requires the main thread.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelConfirmCashOutSuccess(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<XmlResponse> {
    override fun accept(xmlResponse: XmlResponse?) {
        EasyPayModel.response.data = xmlResponse
        apiResponse.value = EasyPayModel.response
    }
}
