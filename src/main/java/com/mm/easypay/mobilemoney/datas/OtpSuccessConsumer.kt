/*
 * Otp success callback: sets the shared EasyPayModel.response data to the XmlResponse and emits
 * it, and a null LiveData makes the !! throw.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class OtpSuccessConsumer<T>(private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?) :
    Consumer<XmlResponse> {
    override fun accept(t: XmlResponse) {
        EasyPayModel.response.data = t
        apiResponse!!.value = EasyPayModel.response
    }

}
