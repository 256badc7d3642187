/*
 * Region list success callback: the List of RegionVO, even an empty one, is assigned as the
 * holder's data, and the holder is emitted to observers.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class RegionSuccessConsumer<T>(
    private val response: ApiResponse<List<RegionVO>>,
    private val apiResponse: MutableLiveData<ApiResponse<List<RegionVO>>>?
) :
    Consumer<List<RegionVO>> {
    override fun accept(t: List<RegionVO>) {
        response.data = t
        apiResponse!!.value = response
    }

}
