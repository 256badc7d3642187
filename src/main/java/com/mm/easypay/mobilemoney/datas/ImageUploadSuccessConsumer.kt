/*
 * Delivers a successful upload's XmlResponse: it becomes the holder's data, then the holder goes
 * to observers, and a previously set error is not cleared.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.networks.ApiResponse

import io.reactivex.functions.Consumer

internal class ImageUploadSuccessConsumer<T>(
    private val response: ApiResponse<XmlResponse>,
    private val apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
) : Consumer<XmlResponse> {

    override fun accept(data: XmlResponse) {
        response.data = data
        apiResponse!!.value = response
    }
}
