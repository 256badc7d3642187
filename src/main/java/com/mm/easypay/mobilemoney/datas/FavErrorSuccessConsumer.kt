/*
 * Success callback that stores an XmlResponse in the supplied holder and emits it, and a null
 * LiveData reference makes the !! throw NullPointerException.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class FavErrorSuccessConsumer<T>(
    private val response: ApiResponse<XmlResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
) :
    Consumer<XmlResponse> {
    override fun accept(t: XmlResponse) {
        response.data = t
        apiResponse!!.value = response
    }

}
