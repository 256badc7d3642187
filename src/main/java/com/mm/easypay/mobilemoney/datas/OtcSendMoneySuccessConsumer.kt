/*
 * Stores a successful XmlResponse in the shared EasyPayModel.response and sets it on apiResponse,
 * which must be non-null and set on the main thread.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData
import com.mm.easypay.mobilemoney.networks.ApiResponse
import io.reactivex.functions.Consumer

internal class OtcSendMoneySuccessConsumer(private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?): Consumer<XmlResponse> {
    override fun accept(response: XmlResponse) {
        EasyPayModel.response.data = response
        apiResponse!!.value = EasyPayModel.response
    }
}
