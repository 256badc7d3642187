/*
 * Error consumer for cash-in: only the error field of EasyPayModel.response is written before the
 * object is emitted through the LiveData.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelCashInFailure(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        EasyPayModel.response.error = error
        apiResponse.value = EasyPayModel.response
    }
}
