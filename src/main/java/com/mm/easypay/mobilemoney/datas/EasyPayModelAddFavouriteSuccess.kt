/*
 * Success consumer that stores the XmlResponse in EasyPayModel.response, the same object the other
 * XmlResponse consumers here write, then emits it.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelAddFavouriteSuccess(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<XmlResponse> {
    override fun accept(xmlResponse: XmlResponse?) {
        EasyPayModel.response.data = xmlResponse
        // Assigning value calls LiveData.setValue, which must run on the main thread.
        apiResponse.value = EasyPayModel.response
    }
}
