/*
 * Records the Throwable as the error of the shared EasyPayModel.response, then republishes it
 * through apiResponse; setValue needs the main thread, and null apiResponse throws.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData
import com.mm.easypay.mobilemoney.networks.ApiResponse
import io.reactivex.functions.Consumer

internal class VoucherTransferErrorConsumer(private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?): Consumer<Throwable> {
    override fun accept(e: Throwable) {
        EasyPayModel.response.error = e
        apiResponse!!.value = EasyPayModel.response
    }
}
