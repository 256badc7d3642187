/*
 * User items success callback: the List of UserItemsVO becomes the holder's data as received and
 * the holder is emitted, and any error set earlier remains.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class UserItemsSuccessConsumer<T>(
    private val response: ApiResponse<List<UserItemsVO>>,
    private val apiResponse: MutableLiveData<ApiResponse<List<UserItemsVO>>>?
) :
    Consumer<List<UserItemsVO>> {
    override fun accept(t: List<UserItemsVO>) {
        response.data = t
        apiResponse!!.value = response
    }

}
