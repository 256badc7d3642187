/*
 * Login success callback: the LoginResponse becomes the holder's data and the same holder object
 * is emitted, so observers also see any error it already carried.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class LoginSuccessConsumer<T>(
    private val response: ApiResponse<LoginResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<LoginResponse>>?
) :
    Consumer<LoginResponse> {
    override fun accept(t: LoginResponse) {
        response.data = t
        apiResponse!!.value = response
    }

}
