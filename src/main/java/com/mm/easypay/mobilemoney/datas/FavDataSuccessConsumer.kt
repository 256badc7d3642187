/*
 * Success callback: stores the FavouriteResponse as the holder's data and republishes the holder,
 * and setValue requires running on the main thread.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class FavDataSuccessConsumer<T>(
    private val response: ApiResponse<FavouriteResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<FavouriteResponse>>?
) : Consumer<FavouriteResponse> {

    override fun accept(data: FavouriteResponse) {
        response.data = data
        apiResponse!!.value = response
    }
}
