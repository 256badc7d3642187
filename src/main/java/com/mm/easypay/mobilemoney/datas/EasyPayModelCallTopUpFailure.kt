/*
 * Error consumer for a top-up call; the throwable lands on EasyPayModel.response, and that object
 * is set as the LiveData's value.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelCallTopUpFailure(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        EasyPayModel.response.error = error
        apiResponse.value = EasyPayModel.response
    }
}
