/*
 * Error consumer for adding a favourite; it has no ApiResponse of its own and writes into the
 * EasyPayModel.response object instead.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelAddFavouriteFailure(
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        EasyPayModel.response.error = error
        // Observers receive the shared object itself, not a copy.
        apiResponse.value = EasyPayModel.response
    }
}
