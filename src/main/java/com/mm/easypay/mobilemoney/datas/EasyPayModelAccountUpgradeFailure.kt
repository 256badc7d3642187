/*
 * RxJava error consumer that writes the throwable into its own ApiResponse instance, then
 * republishes that same instance so LiveData observers see the error.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class EasyPayModelAccountUpgradeFailure(
    private val response: ApiResponse<XmlResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>
) : Consumer<Throwable> {

    override fun accept(error: Throwable?) {
        response.error = error
        apiResponse.value = response
    }
}
