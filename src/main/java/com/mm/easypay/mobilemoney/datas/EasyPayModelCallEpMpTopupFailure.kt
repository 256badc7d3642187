/*
 * Error consumer typed to EpMpTopUpVO; unlike the XmlResponse handlers that share
 * EasyPayModel.response, it fills the ApiResponse passed to its constructor.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelCallEpMpTopupFailure(
    private val response: ApiResponse<EpMpTopUpVO>,
    private val apiResponse: MutableLiveData<ApiResponse<EpMpTopUpVO>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        response.error = error
        apiResponse.value = response
    }

}
