/*
 * Error consumer for the agents request, writing the throwable onto the ApiResponse<AgentResponse>
 * it was built with and emitting that object via the LiveData.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelGetAgentsFailure(
    private val response: ApiResponse<AgentResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<AgentResponse>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        response.error = error
        apiResponse.value = response
    }
}
