/*
 * RxJava success consumer that stores the XmlResponse, null included, in its own ApiResponse
 * instance and then posts that instance to the LiveData.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelAccountUpgradeSuccess(
    private val response: ApiResponse<XmlResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<XmlResponse> {
    override fun accept(xmlResponse: XmlResponse?) {
        response.data = xmlResponse
        apiResponse.value = response
    }
}
