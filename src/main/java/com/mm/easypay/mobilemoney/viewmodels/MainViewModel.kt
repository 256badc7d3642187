/*
 * Connects screens to the EasyPayModel singleton. Each request method hands its arguments and one
 * MutableLiveData holder to an EasyPayModel call, which posts the result into that holder. Any
 * disposable that call returns is kept in compositeDisposable from BaseViewModel. Screens read
 * results either from the public holders directly or through getter methods that return the
 * private holders themselves. Because LiveData keeps its latest value, an observer attached later
 * first receives whatever the holder last held. For the shared apiResponse, that value may come
 * from a different request.
 */
package com.mm.easypay.mobilemoney.viewmodels

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.datas.AdvertisementVO
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.datas.EpMpTopUpVO
import com.mm.easypay.mobilemoney.datas.FavouriteResponse
import com.mm.easypay.mobilemoney.datas.OperatorVO
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.datas.criterias.EpMpTopUpCriteria
import com.mm.easypay.mobilemoney.networks.ApiResponse

class MainViewModel : BaseViewModel() {

    /**
     * Shared by voucher transfer, send money, repeat favourite, change PIN and merchant pay, so an
     * observer of any of those getters also receives results of the others.
     */
    private val apiResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    /**
     * Favourite errors arrive as XmlResponse while the favourites list arrives as
     * FavouriteResponse, so the two need separate holders.
     */
    private val favErrorResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    private val balanceApiResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    /**
     * This holder, epMpTopUpResponse, amountResponse and addFavResponse are public and have no
     * getter, so screens observe the fields themselves.
     */
    val topUpResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    val epMpTopUpResponse = MutableLiveData<ApiResponse<EpMpTopUpVO>>()
    val amountResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    val addFavResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    private val getFavResponse = MutableLiveData<ApiResponse<FavouriteResponse>>()
    private val advertisementResponse = MutableLiveData<ApiResponse<List<AdvertisementVO>>>()
    private val receivePaymentResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    private val confirmPaymentResponse = MutableLiveData<ApiResponse<XmlResponse>>()
    /**
     * Holds a bare OperatorVO with no ApiResponse wrapper, so observers get only the value and no
     * separate status or error.
     */
    private val sharedAmountResponse = MutableLiveData<OperatorVO>()

    fun getAmount(toNumber: String, pin: String, fromNumber: String, FN: String) {
        val disposable =
            EasyPayModel.getInstance()
                .getAmount(toNumber, pin, fromNumber, FN, amountResponse)
        // The safe call skips a null return; only a non-null disposable is kept in
        // compositeDisposable.
        disposable?.let { compositeDisposable.add(it) }
    }

    /**
     * The returned value is not taken here, so no disposable is kept; observers see the outcome
     * only through getSharedAmount.
     */
    fun getAmountFromShared(toNumber: String, userType: String) {
        EasyPayModel.getInstance()
            .getAmountFromShared(toNumber, userType, sharedAmountResponse)
    }

    fun callBalance(phNumber: String, pin: String) {
        val disposable = EasyPayModel.getInstance()
            .getBalance(phNumber, pin, balanceApiResponse)
        disposable?.let { compositeDisposable.add(it) }
    }

    fun callAdvertisement() {
        val disposable = EasyPayModel.getInstance().getAdvertisement(advertisementResponse)
        disposable?.let { compositeDisposable.add(it) }
    }

    fun callVoucherTransfer(
        customerPhNumber: String,
        receiverPhNumber: String,
        amount: String,
        pin: String
    ) {
        val disposable = EasyPayModel.getInstance().voucherTransfer(
            customerPhNumber,
            receiverPhNumber,
            amount,
            pin,
            apiResponse
        )
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    fun callSendMoney(
        amount: String,
        toCustomerPhNo: String,
        pin: String
    ) {
        val disposable = EasyPayModel.getInstance().sendMoney(
            amount,
            toCustomerPhNo,
            pin,
            apiResponse
        )
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    fun callRepeatFav(
        amount: String,
        toCustomerPhNo: String,
        pin: String,
        transferTypeCode: String,
        transferTypeId: String,
        FN: String
    ) {
        val disposable = EasyPayModel.getInstance().repeatFavourite(
            amount,
            toCustomerPhNo,
            pin,
            transferTypeCode,
            transferTypeId,
            FN,
            apiResponse
        )
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    /**
     * The result is posted to addFavResponse, which the sheets observe for it.
     */
    fun callAddFav(pin: String, transferTypeCode: String, tranxNum: String, requestTypePrev: String) {
        val disposable = EasyPayModel.getInstance().addFavourite(
            pin,
            transferTypeCode,
            tranxNum,
            requestTypePrev,
            addFavResponse
        )
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    fun getFavourite() {
        val disposable = EasyPayModel.getInstance()
            .getFavData(getFavResponse)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    /**
     * Reports into its own holder, so a repeat result does not reach the favourites-error observer.
     */
    fun getFavouriteError() {
        val disposable = EasyPayModel.getInstance()
            .getFavError(favErrorResponse)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    /**
     * The criteria object goes through whole, and the result is typed EpMpTopUpVO rather than
     * XmlResponse, unlike callTopUP's holder.
     */
    fun callEpMpTopUP(criteria: EpMpTopUpCriteria){
        val disposable = EasyPayModel.getInstance()
                .callEpMpTopup(criteria, epMpTopUpResponse)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    /**
     * All five values are Strings passed by position, so a swapped argument here or in callTopUp
     * still compiles.
     */
    fun callTopUP(toNumber: String, pin: String, fromNumber: String, type: String, amount: String) {
        val disposable = EasyPayModel.getInstance()
            .callTopUp(toNumber, pin, fromNumber, type, amount, topUpResponse)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    /**
     * Returns the mutable holder itself, so anything a caller posts into it reaches every other
     * observer of favourites.
     */
    fun getFavData(): MutableLiveData<ApiResponse<FavouriteResponse>> {
        return getFavResponse
    }

    fun getAdvertisement(): MutableLiveData<ApiResponse<List<AdvertisementVO>>> {
        return advertisementResponse
    }

    fun getBalance(): MutableLiveData<ApiResponse<XmlResponse>> {
        return balanceApiResponse
    }

    /**
     * getVoucherTransfer, sendMoney, changePin and merchantPay all return the same apiResponse
     * instance.
     */
    fun getVoucherTransfer(): MutableLiveData<ApiResponse<XmlResponse>> {
        return apiResponse
    }

    fun sendMoney(): MutableLiveData<ApiResponse<XmlResponse>> {
        return apiResponse
    }

    fun getSharedAmount(): MutableLiveData<OperatorVO> {
        return sharedAmountResponse
    }

    /**
     * Reports into the shared apiResponse, whereas SelfCareViewModel sends the same
     * EasyPayModel.changePin call to a holder of its own.
     */
    fun callChangePin(
        currentPin: String,
        newPin: String,
        confirmNewPin: String,
        FN: String
    ) {
        val disposable = EasyPayModel.getInstance()
            .changePin(
                currentPin,
                newPin,
                confirmNewPin,
                FN,
                apiResponse
            )
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    fun changePin(): MutableLiveData<ApiResponse<XmlResponse>> {
        return apiResponse
    }

    fun callMerchantPay(amount: String, merchantId: String, pin: String) {
        val disposable = EasyPayModel.getInstance()
            .merchantPay(amount, merchantId, pin, apiResponse)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    fun merchantPay(): MutableLiveData<ApiResponse<XmlResponse>> {
        return apiResponse
    }

    fun getFavErrorResponse(): MutableLiveData<ApiResponse<XmlResponse>> {
        return favErrorResponse
    }

    /**
     * The transfer id alone starts the receive step; its result stays apart from the confirmation
     * step's result.
     */
    fun callReceivePayment(transferId: String) {
        val disposable = EasyPayModel.getInstance()
            .receivePayment(transferId, receivePaymentResponse)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    fun receivePayment(): MutableLiveData<ApiResponse<XmlResponse>> {
        return receivePaymentResponse
    }

    /**
     * Confirmation takes the same transfer id plus the PIN and reports into
     * confirmPaymentResponse.
     */
    fun callPaymentSuccessPayment(transferId: String, pin: String) {
        val disposable = EasyPayModel.getInstance()
            .confirmPaymentSuccess(transferId, pin, confirmPaymentResponse)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    fun confirmPaymentSuccess(): MutableLiveData<ApiResponse<XmlResponse>> {
        return confirmPaymentResponse
    }
}
