/*
 * Records the Throwable on the ApiResponse passed in, rather than on the shared model, then sets
 * it on apiResponse from the main thread; null apiResponse throws NullPointerException.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData
import com.mm.easypay.mobilemoney.networks.ApiResponse
import io.reactivex.functions.Consumer

internal class UpgradeAccountErrorConsumer(private val response: ApiResponse<XmlResponse>, private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?): Consumer<Throwable> {
    override fun accept(e: Throwable) {
        response.error = e
        apiResponse!!.value = response
    }
}
