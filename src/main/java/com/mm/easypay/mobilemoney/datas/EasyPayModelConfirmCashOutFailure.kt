/*
 * Error consumer for cash-out confirmation, recording the throwable on EasyPayModel.response
 * before assigning that object to the LiveData.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelConfirmCashOutFailure(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        EasyPayModel.response.error = error
        apiResponse.value = EasyPayModel.response
    }
}
