/*
 * PIN-change error consumer that writes the throwable into EasyPayModel.response and publishes
 * that object on the LiveData passed in.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelChangePinFailure(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        EasyPayModel.response.error = error
        apiResponse.value = EasyPayModel.response
    }
}
