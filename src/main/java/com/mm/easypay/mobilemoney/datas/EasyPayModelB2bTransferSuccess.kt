/*
 * Success consumer for the b2b transfer stream; the XmlResponse goes into EasyPayModel.response,
 * which is then assigned to the LiveData that observers read.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelB2bTransferSuccess(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<XmlResponse> {
    override fun accept(xmlResponse: XmlResponse?) {
        EasyPayModel.response.data = xmlResponse
        apiResponse.value = EasyPayModel.response
    }
}
