/*
 * ProfileResponse request success callback: stores the ProfileResponse as the holder's data and
 * sets the holder on the LiveData, which requires the main thread.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class UpgradeDataSuccessConsumer<T>(
    private val response: ApiResponse<ProfileResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<ProfileResponse>>?
) :
    Consumer<ProfileResponse> {
    override fun accept(t: ProfileResponse) {
        response.data = t
        apiResponse!!.value = response
    }

}
