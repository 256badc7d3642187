/*
 * Starts agent money operations (over-the-counter send and cash-out, business transfers, cash in
 * and out, OTP-confirmed cash-out, voucher redemption and adding favourites) through the
 * EasyPayModel singleton. Each result is exposed as a LiveData holder. Each call method hands the
 * model a private MutableLiveData for that operation, and the matching getter returns that same
 * holder to observers. When the model returns a non-null subscription, it is added to the
 * compositeDisposable inherited from BaseViewModel.
 */
package com.mm.easypay.mobilemoney.viewmodels

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.networks.ApiResponse

class AgentAccountViewModel : BaseViewModel() {
    /**
     * Each holder is created once per ViewModel and reused for every call, so a newly attached
     * observer receives the last value stored in it.
     */
    private val otcSendMoneyResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    private val otcCashOutResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    private val b2bTransferResponse = MutableLiveData<ApiResponse<XmlResponse>>()

    private val cashInResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    private val cashOutResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    private val addFavResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    private val confirmCashOutResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    private val redeemVoucherResponse = MutableLiveData<ApiResponse<XmlResponse>>()

    fun callOTCSendMoney(senderPhNo: String, senderName: String, senderNRC: String, recPhNo: String,
                         recName: String, recNRC: String, amount: String, pin: String) {
        // If getInstance() returns null, the !! throws a NullPointerException here instead of
        // skipping the request.
        EasyPayModel.getInstance()!!.otcSendMoney(senderPhNo,
                senderName, senderNRC, recPhNo, recName, recNRC,
                amount, pin, otcSendMoneyResponse)
    }

    fun callAddFav(pin: String, transferTypeCode: String, tranxNum: String, requestTypePrev: String) {
        val disposable = EasyPayModel.getInstance()!!.addFavourite(pin, transferTypeCode,
                tranxNum, requestTypePrev, addFavResponse)
        // A null disposable is skipped; a non-null one joins the ViewModel's shared
        // compositeDisposable.
        disposable?.let { this.compositeDisposable.add(it) }
    }

    /**
     * Returns the mutable holder itself, not a read-only LiveData view, so callers can also set
     * values on it.
     */
    fun otcSendMoney(): MutableLiveData<ApiResponse<XmlResponse>> {
        return otcSendMoneyResponse
    }

    fun callCashIn(amount: String, toNumber: String, pin: String, transferTypeCode: String) {
        // The model takes the target number first and then the amount, which is the reverse of
        // this method's parameter order.
        val disposable = EasyPayModel.getInstance()!!.cashIn(toNumber, amount, pin, transferTypeCode, cashInResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    fun callConfirmCashOut(pin: String, otp: String, transferId: String) {
        // The transferId identifies the pending cash-out that the pin and otp confirm.
        val disposable = EasyPayModel.getInstance()!!.confirmCashOut(pin, otp, transferId, confirmCashOutResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    fun callCashOut(amount: String, toNumber: String, pin: String, transferTypeCode: String) {
        // Uses the model's cashIn call with the same argument order as callCashIn, but the result
        // goes into cashOutResponse. Only getCashOut() observers see it; getCashIn() observers do
        // not.
        val disposable = EasyPayModel.getInstance()!!.cashIn(toNumber, amount, pin, transferTypeCode, cashOutResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    fun callOTCCashOut(senderPhNo: String, recPhNo: String, voucherId: String, pin: String) {
        // The voucherId is passed between the two phone numbers and the pin, matching the model's
        // parameter order.
        val disposable = EasyPayModel.getInstance()!!.otcCashOut(senderPhNo, recPhNo, voucherId, pin, otcCashOutResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    /**
     * Observers read the outcome from getRedeemVoucherResponse().
     */
    fun callRedeemVoucher(fromNumber: String, senderPhNo: String, voucherId: String, pin: String) {
        // The fromNumber comes first, followed by the sender number, the voucher and the pin.
        val disposable = EasyPayModel.getInstance()!!.redeemVoucher(fromNumber, senderPhNo, voucherId, pin, redeemVoucherResponse)
        disposable?.let { this.compositeDisposable.add(it) }
    }

    fun otcCashOut(): MutableLiveData<ApiResponse<XmlResponse>> {
        return otcCashOutResponse
    }


    fun callB2BTransfer(customerPhNo: String, amount: String, pin: String) {
        // Forwards the customer number, amount and pin directly to the model's b2bTransfer.
        EasyPayModel.getInstance()!!.b2bTransfer(customerPhNo, amount, pin, b2bTransferResponse)
    }

    fun b2bTransfer(): MutableLiveData<ApiResponse<XmlResponse>> {
        return b2bTransferResponse
    }

    fun getCashIn(): MutableLiveData<ApiResponse<XmlResponse>> {
        return cashInResponse
    }

    fun getCashOut(): MutableLiveData<ApiResponse<XmlResponse>> {
        return cashOutResponse
    }

    fun getConfirmCashOut(): MutableLiveData<ApiResponse<XmlResponse>> {
        return confirmCashOutResponse
    }

    fun getAddFavResponse(): MutableLiveData<ApiResponse<XmlResponse>> {
        return addFavResponse
    }

    fun getRedeemVoucherResponse(): MutableLiveData<ApiResponse<XmlResponse>> {
        return redeemVoucherResponse
    }
}
