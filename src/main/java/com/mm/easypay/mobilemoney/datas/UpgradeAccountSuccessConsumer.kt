/*
 * Stores a successful XmlResponse on the caller-supplied ApiResponse rather than the shared model,
 * then emits it on apiResponse, which must be non-null and set on the main thread.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData
import com.mm.easypay.mobilemoney.networks.ApiResponse
import io.reactivex.functions.Consumer

internal class UpgradeAccountSuccessConsumer(private val response: ApiResponse<XmlResponse>, private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?): Consumer<XmlResponse> {
    override fun accept(data: XmlResponse) {
        response.data = data
        apiResponse!!.value = response
    }
}
