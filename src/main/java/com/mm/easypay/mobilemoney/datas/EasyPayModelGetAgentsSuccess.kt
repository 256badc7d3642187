/*
 * Success consumer for the agents request; the AgentResponse is stored on the constructor's
 * ApiResponse, and that instance is then set as the LiveData value.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

/*GetAgents*/

internal class EasyPayModelGetAgentsSuccess(
    private val response: ApiResponse<AgentResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<AgentResponse>>
) : Consumer<AgentResponse> {
    override fun accept(agentResponse: AgentResponse?) {
        response.data = agentResponse
        apiResponse.value = response
    }
}
