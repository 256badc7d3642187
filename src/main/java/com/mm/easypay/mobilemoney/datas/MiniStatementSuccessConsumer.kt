/*
 * Mini statement success callback: the received MiniStatementResponse replaces the holder's data,
 * and the holder itself is what gets set on the LiveData.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class MiniStatementSuccessConsumer<T>(
    private val response: ApiResponse<MiniStatementResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<MiniStatementResponse>>?
) : Consumer<MiniStatementResponse> {

    override fun accept(data: MiniStatementResponse) {
        response.data = data
        apiResponse!!.value = response
    }
}
