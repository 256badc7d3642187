/*
 * Error consumer for the advertisement list; the throwable is set on the ApiResponse given to the
 * constructor, then that instance is published to observers.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelGetAdvertisementFailure(
    private val response: ApiResponse<List<AdvertisementVO>>,
    private val apiResponse: MutableLiveData<ApiResponse<List<AdvertisementVO>>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        response.error = error
        apiResponse.value = response
    }
}
