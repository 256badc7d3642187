/*
 * Runs the sign-in steps through the EasyPayModel singleton: PIN login, requesting an OTP,
 * verifying an OTP and fetching configuration. Three results are read through the properties otp,
 * verOtpResponse and loginData, and the configuration through getConfiguration(). Each returns the
 * same private holder that its call method passes to the model. Non-null subscriptions returned by
 * the model are added to the inherited compositeDisposable.
 */
package com.mm.easypay.mobilemoney.viewmodels

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.datas.ConfigurationVO
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.datas.LoginResponse
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.networks.ApiResponse

class LoginViewModel : BaseViewModel() {
    private val loginApiResponse = MutableLiveData<ApiResponse<LoginResponse>>()
    private val sendOtpApiResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    private val verOtpApiResponse = MutableLiveData<ApiResponse<XmlResponse>>()

    private val configurationApiResponse = MutableLiveData<ApiResponse<List<ConfigurationVO>>>()


    /**
     * The phone number and pin go to the model together with loginApiResponse, which loginData
     * exposes.
     */
    fun login(phNumber: String, pin: String) {
        val disposable = EasyPayModel.getInstance()!!.login(phNumber, pin, loginApiResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    fun callSendOtp(phNumber: String) {
        val disposable = EasyPayModel.getInstance()!!.getOtp(phNumber, sendOtpApiResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    /**
     * Nothing here links this call to an earlier callSendOtp, so the caller must supply the
     * otpAuth value as well as the entered otp.
     */
    fun callVerOtp(phNumber: String, otpAuth: String, otp: String) {
        val disposable = EasyPayModel.getInstance()!!.verOtp(phNumber, otpAuth, otp, verOtpApiResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    fun callConfiguration() {
        val disposable = EasyPayModel.getInstance()!!.getConfiguration(configurationApiResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    /**
     * This custom getter returns the backing holder on every read. The name is misleading: otp
     * exposes the send-OTP response holder, not an OTP value.
     */
    val otp: MutableLiveData<ApiResponse<XmlResponse>> get() {
        return sendOtpApiResponse
    }

    val verOtpResponse: MutableLiveData<ApiResponse<XmlResponse>> get() {
        return verOtpApiResponse
    }

    val loginData: MutableLiveData<ApiResponse<LoginResponse>> get() {
        return loginApiResponse
    }

    fun getConfiguration(): MutableLiveData<ApiResponse<List<ConfigurationVO>>> {
        return configurationApiResponse
    }
}
