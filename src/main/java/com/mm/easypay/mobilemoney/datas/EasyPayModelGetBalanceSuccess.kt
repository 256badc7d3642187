/*
 * Balance success consumer that writes the XmlResponse into EasyPayModel.response and sets that
 * object as the LiveData's value.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelGetBalanceSuccess(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<XmlResponse> {
    override fun accept(xmlResponse: XmlResponse?) {
        EasyPayModel.response.data = xmlResponse
        apiResponse.value = EasyPayModel.response
    }
}
