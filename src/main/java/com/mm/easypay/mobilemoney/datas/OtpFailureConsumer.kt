/*
 * Otp error callback: records the Throwable on the shared EasyPayModel.response and emits that
 * object, which the other EasyPayModel.response callbacks also write to.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class OtpFailureConsumer<T>(private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?) :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
        EasyPayModel.response.error = t
        apiResponse!!.value = EasyPayModel.response
    }

}
