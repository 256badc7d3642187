/*
 * Error callback for favourite calls: records the Throwable on the supplied FavouriteResponse
 * holder, then publishes that same holder through the LiveData, which must be non-null.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class FavDataFailureConsumer<T>(
    private val response: ApiResponse<FavouriteResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<FavouriteResponse>>?
) :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
        response.error = t
        apiResponse!!.setValue(response)
    }

}
