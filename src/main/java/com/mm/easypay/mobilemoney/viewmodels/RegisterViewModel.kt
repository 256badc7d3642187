/*
 * Starts registration: the four form values and registerResponse go to EasyPayModel, which posts
 * the outcome there. Any disposable it returns is kept in compositeDisposable.
 */
package com.mm.easypay.mobilemoney.viewmodels

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.networks.ApiResponse

class RegisterViewModel: BaseViewModel() {
    /**
     * Public, so screens observe this field directly; no getter wraps it.
     */
    val registerResponse = MutableLiveData<ApiResponse<XmlResponse>>()

    fun register(firstName: String, lastName: String, email: String, phNumber: String) {
        val disposable =
            EasyPayModel.getInstance().register(firstName, lastName, email, phNumber, registerResponse)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

}
