/*
 * Success consumer for the configuration list: the List<ConfigurationVO>, null included, is stored
 * on the constructor's ApiResponse and published.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelGetConfigurationSuccess(
    private val response: ApiResponse<List<ConfigurationVO>>,
    private val apiResponse: MutableLiveData<ApiResponse<List<ConfigurationVO>>>
) : Consumer<List<ConfigurationVO>> {
    override fun accept(data: List<ConfigurationVO>?) {
        response.data = data
        // Assigning value calls LiveData.setValue, which must be called on the main thread.
        apiResponse.value = response
    }
}
