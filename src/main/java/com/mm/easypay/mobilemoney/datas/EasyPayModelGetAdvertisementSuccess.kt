/*
 * Success consumer for the advertisement list: the List<AdvertisementVO>, which may be null, is
 * saved on its own ApiResponse and then posted.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelGetAdvertisementSuccess(
    private val response: ApiResponse<List<AdvertisementVO>>,
    private val apiResponse: MutableLiveData<ApiResponse<List<AdvertisementVO>>>
) : Consumer<List<AdvertisementVO>> {
    override fun accept(data: List<AdvertisementVO>?) {
        response.data = data
        // Active observers are notified during this assignment, so data is set first.
        apiResponse.value = response
    }
}
