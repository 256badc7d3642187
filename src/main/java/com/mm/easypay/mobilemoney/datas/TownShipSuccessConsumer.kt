/*
 * Township list success callback: stores the received List of TownShipVO in the holder and emits
 * it, and an earlier error on the holder stays set.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class TownShipSuccessConsumer<T>(
    private val response: ApiResponse<List<TownShipVO>>,
    private val apiResponse: MutableLiveData<ApiResponse<List<TownShipVO>>>?
) :
    Consumer<List<TownShipVO>> {
    override fun accept(t: List<TownShipVO>) {
        response.data = t
        apiResponse!!.value = response
    }

}
