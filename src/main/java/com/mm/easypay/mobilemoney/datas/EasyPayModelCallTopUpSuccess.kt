/*
 * Success consumer for a top-up call, storing the XmlResponse on EasyPayModel.response and then
 * handing that object to the LiveData.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelCallTopUpSuccess(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<XmlResponse> {
    override fun accept(xmlResponse: XmlResponse?) {
        EasyPayModel.response.data = xmlResponse
        apiResponse.value = EasyPayModel.response
    }
}
