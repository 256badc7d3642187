/*
 * Error consumer for the b2b transfer stream: it puts the throwable on the shared
 * EasyPayModel.response and pushes that object to the given LiveData.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelB2bTransferFailure(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        EasyPayModel.response.error = error
        apiResponse.value = EasyPayModel.response
    }
}
