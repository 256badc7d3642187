/*
 * Error consumer for the configuration list; it stores the throwable on the ApiResponse passed in
 * and publishes that instance, leaving EasyPayModel.response untouched.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelGetConfigurationFailure(
    private val response: ApiResponse<List<ConfigurationVO>>,
    private val apiResponse: MutableLiveData<ApiResponse<List<ConfigurationVO>>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        response.error = error
        apiResponse.value = response
    }
}
