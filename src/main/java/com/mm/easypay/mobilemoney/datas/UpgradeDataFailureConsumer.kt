/*
 * ProfileResponse request error callback: sets the holder's error from the Throwable and emits it,
 * and any data already in the holder is not cleared.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class UpgradeDataFailureConsumer<T>(
    private val response: ApiResponse<ProfileResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<ProfileResponse>>?
) :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
        response.error = t
        apiResponse!!.setValue(response)
    }

}
