/*
 * Success consumer for EpMpTopUpVO results: the value is stored on the constructor's ApiResponse,
 * which is then published, so this consumer never touches EasyPayModel.response.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelCallEpMpTopupSuccess(
    private val response: ApiResponse<EpMpTopUpVO>,
    private val apiResponse: MutableLiveData<ApiResponse<EpMpTopUpVO>>
) : Consumer<EpMpTopUpVO> {
    override fun accept(data: EpMpTopUpVO?) {
        response.data = data
        apiResponse.value = response
    }
}
