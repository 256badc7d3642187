/*
 * Builds and sends the wallet's server requests and delivers each result to the caller through
 * LiveData. Most wallet operations put string fields into a map, add the shared defaults from
 * baseRequest, convert the map to XML with Utility().mapToXml and post it as a text/xml body
 * through mTheApi. Lookup and configuration calls instead send criteria objects through
 * mTheApiJson or mTheApiAd with a Basic auth header. Every network call runs on the io scheduler
 * and delivers its result on the Android main thread, and it returns the Disposable so the caller
 * can stop delivery. The companion holds all shared state: the preference manager, the operator
 * regexes, the cashback rates and the logout timer. initEasyPayModel must run before any other
 * member is used.
 */
package com.mm.easypay.mobilemoney.datas

import android.app.Activity
import android.content.Context
import android.util.Base64

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.datas.criterias.AdvertisementCriteria
import com.mm.easypay.mobilemoney.datas.criterias.AgentCriteria
import com.mm.easypay.mobilemoney.datas.criterias.ConfigCriteria
import com.mm.easypay.mobilemoney.datas.criterias.EpMpTopUpCriteria
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.utils.Utility

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Stateless apart from its companion. Each instance method reads the companion's preference-backed
 * state at call time, so a value saved to preferences, such as a new uniqueDeviceKey, is seen by
 * the next request without rebuilding anything.
 */
class EasyPayModel: BaseModel() {

    companion object {

        /**
         * Set only by initEasyPayModel. A second call to initEasyPayModel replaces this object, so
         * code holding the earlier instance keeps using the earlier object.
         */
        private var instance: EasyPayModel? = null
        /**
         * Read from preferences on every access, so a language change applies to the next request.
         * The stored value "en" maps to "EN", and any other value, including the default "my",
         * maps to "MM".
         */
        val lang : String
            get() = if (preferenceManager.fromPreference("lang", "my") == "en") "EN" else "MM"
         /**
          * The timer and its task are replaced as a pair by logoutTimerStart and cleared as a pair
          * by logoutTimerStop. At most one pending logout exists at a time.
          */
         private var logoutTimer: Timer? = null
         private var logoutTimerTask: TimerTask? = null

        /**
         * Cashback percentages for the "C" user type, read by getAmountFromShared. They start at
         * 0.0 and nothing in this class assigns them, so they stay 0.0 until other code sets them.
         */
        var userOoredooCashBack = 0.0
        var userTelenorCashBack = 0.0
        var userMyTelCashBack = 0.0
        var userMPTCashBack = 0.0
        var userMECCashBack = 0.0

        /**
         * Cashback percentages used by getAmountFromShared for any user type other than "C". Like
         * the user rates, they start at 0.0.
         */
        var agentOoredooCashBack = 0.0
        var agentTelenorCashBack = 0.0
        var agentMyTelCashBack = 0.0
        var agentMPTCashBack = 0.0
        var agentMECCashBack = 0.0
        /**
         * lateinit, so reading lang, calling setUpRegex or calling any request method before
         * initEasyPayModel throws UninitializedPropertyAccessException.
         */
        private lateinit var preferenceManager : EasyPayPreferenceManager

        /**
         * Returns the object created by initEasyPayModel. Before that call the field is null and
         * this throws instead of returning null.
         */
        fun getInstance() = instance
            ?: throw RuntimeException("EasyPayModel is being invoked before initializing.")

        /**
         * The order of these steps matters. preferenceManager must be assigned before setUpRegex,
         * because setUpRegex reads every pattern and denomination through it.
         */
        fun initEasyPayModel(context: Context) {
            instance = EasyPayModel()
            preferenceManager = EasyPayPreferenceManager(context)
            // baseRequest is captured once here. Later changes to the values Utility derives it
            // from are not seen until initEasyPayModel runs again.
            baseRequest = Utility().getBaseRequest(context)
            setUpRegex()
        }
         /**
          * Response holder shared by every method that assigns it in its callbacks, such as getOtp
          * and sendMoney. Each callback replaces the whole object before posting it. Methods that
          * build a local ApiResponse, such as login and the upgrade calls, leave this field
          * unchanged.
          */
         var response: ApiResponse<XmlResponse> = ApiResponse()

        /**
         * Denomination lists loaded by setUpRegex. Each falls back to the same five amounts
         * separated by "|" when no value is stored.
         */
        private var mptDenomination : String = ""
         private var mecDenomination : String = ""
         private var ooredooDenomination : String = ""
         private var telenorDenomination : String = ""
         private var mytelDenomination : String = ""

        /**
         * Operator number patterns loaded by setUpRegex. They hold "" until setUpRegex runs, which
         * happens at the end of initEasyPayModel.
         */
        private var mptRegex : String = ""
        private var mecRegex : String = ""
        private var ooredooRegex : String = ""
        private var telenorRegex : String = ""
        private var mytelRegex : String = ""

         /**
          * Default request fields merged into most XML requests with putAll. Because putAll
          * overwrites keys already in the map, any key that also appears here wins over the value
          * a method set before the merge.
          */
         var baseRequest: HashMap<String, String> = HashMap()

        /**
         * Reads the values once into plain fields. A pattern saved to preferences later only takes
         * effect after setUpRegex is called again.
         */
        fun setUpRegex(){
            mptDenomination = preferenceManager.fromPreference("MPT_DENOMINATION", "1000|3000|5000|10000|30000")
            mecDenomination = preferenceManager.fromPreference("MEC_DENOMINATION", "1000|3000|5000|10000|30000")
            ooredooDenomination = preferenceManager.fromPreference("OOREDOO_DENOMINATION", "1000|3000|5000|10000|30000")
            telenorDenomination = preferenceManager.fromPreference("TELENOR_DENOMINATION", "1000|3000|5000|10000|30000")
            mytelDenomination = preferenceManager.fromPreference("MYTEL_DENOMINATION", "1000|3000|5000|10000|30000")

            // Default MPT pattern. Every number starts with "09", "959" or "+959". Its last
            // alternative is empty, so a bare prefix such as "09" also matches. Many of its
            // branches overlap the other operators' ranges, which is why getAmountFromShared tests
            // MPT last.
            mptRegex = preferenceManager.fromPreference(
                "MPT",
                "^(09|\\+?959)(5\\d{0,6}|4\\d{0,8}|2\\d{0,8}|3\\d{0,8}|6\\d{0,6}|8\\d{0,6}|7\\d{7}|9(0|1|9)\\d{0,6}|2[0-4]\\d{0,5}|5[0-6]\\d{0,5}|8[13-7]\\d{0,5}|3[0-369]\\d{0,6}|34\\d{0,7}|4[1379]\\d{0,6}|73\\d{0,6}|91\\d{0,6}|25\\d{0,7}|26[0-5]\\d{0,6}|40[0-4]\\d{0,6}|42\\d{0,7}|45\\d{0,7}|89\\d{0,7}|)$"
            )
            // The MEC, Ooredoo, Telenor and Mytel defaults each fix two digits after the prefix
            // and then allow up to seven more. For example, the Telenor pattern accepts "0975"
            // followed by zero to seven digits.
            mecRegex = preferenceManager.fromPreference("MECTEL", "^(09|\\+?959)3([0-6])\\d{0,7}$")
            ooredooRegex = preferenceManager.fromPreference("OOREDOO", "^(09|\\+?959)9([5-8])\\d{0,7}$")
            telenorRegex = preferenceManager.fromPreference("TELENOR", "^(09|\\+?959)7([5-9])\\d{0,7}$")
            mytelRegex = preferenceManager.fromPreference("MYTEL", "^(09|\\+?959)6([6-9])\\d{0,7}$")
        }

    }

    /**
     * Builds the "LNC" request. It is the only XML call that sends fromMember together with
     * updateDeviceToken, and it parses the reply as LoginResponse through sendLoginRequest.
     */
    fun login(
        phNumber: String,
        pin: String,
        apiResponse: MutableLiveData<ApiResponse<LoginResponse>>?
    ): Disposable {

        val request = HashMap<String, String>()
        request["fromMember"] = phNumber
        request["PIN"] = pin
        request["FN"] = "LNC"
        request["updateDeviceToken"] = "true"
        // If getOtp has never stored a key, both this value and deviceToken fall back to "" and
        // are sent as empty fields.
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["deviceToken"] = preferenceManager.fromPreference(
            "deviceToken", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        // Merged last, so any key in baseRequest overrides the values set above.
        request.putAll(baseRequest)
        // A local holder, so a login result never replaces the shared companion response.
        val response = ApiResponse<LoginResponse>()
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendLoginRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                // Posting with value, which is setValue, is allowed here because observeOn moved
                // this callback to the main thread. setValue throws when called from any other
                // thread.
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }

    /**
     * Sends the "SOTP" request. It also creates a new device key, which later calls send back to
     * the server.
     */
    fun getOtp(
        phNumber: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = phNumber
        request["FN"] = "SOTP"
        request["lang"] = lang
        // The current time in milliseconds becomes the device key. It is stored before the request
        // goes out, so it stays replaced even when the request fails.
        val uniqueKey = System.currentTimeMillis()
        preferenceManager.toPreference("uniqueDeviceKey", uniqueKey.toString())
        request["uniqueDeviceKey"] = uniqueKey.toString()
        request.putAll(baseRequest)
        request["osType"] = "Android"
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        // Success and failure both post a fresh ApiResponse, and each one also becomes the shared
        // companion response. Only one of data or error is set.
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "VOTP" with the authId from the OTP step and the code the user typed. It reads back
     * the device key that getOtp stored, so a different key is sent if getOtp ran again in
     * between.
     */
    fun verOtp(
        phNumber: String,
        otpAuth: String,
        otp: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = phNumber
        request["authId"] = otpAuth
        request["otp"] = otp
        request["updateDeviceKey"] = "true"
        request["FN"] = "VOTP"
        request["lang"] = lang
        request["osType"] = "Android"
        // With no stored key, "" is sent as the key.
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody =
            RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends a "BALC" balance query for the given number, with reverse set to "false".
     */
    fun getBalance(
        phNumber: String,
        pin: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {
        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = phNumber
        request["PIN"] = pin
        request["FN"] = "BALC"
        // A "true" value is only set by cashIn for CUSTCO. Every other request that sends this
        // field sends "false".
        request["reverse"] = "false"
        request["lang"] = lang
        request["osType"] = "Android"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "CRVCH", which creates a voucher from customerPhoneNumber for receivePhoneNumber. The
     * amount is passed to the server as the caller's string, without any check here.
     */
    fun voucherTransfer(
        customerPhoneNumber: String,
        receivePhoneNumber: String,
        amount: String,
        pin: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = customerPhoneNumber
        request["amount"] = amount
        request["PIN"] = pin
        request["FN"] = "CRVCH"
        request["vchRecMobNum"] = receivePhoneNumber
        request["lang"] = lang
        request["osType"] = "Android"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "RDMVCH" to redeem voucherId. fromNumber is the redeeming account, and senderPhNo goes
     * separately as senderMobNum.
     */
    fun redeemVoucher(
        fromNumber: String,
        senderPhNo: String,
        voucherId: String,
        pin: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request: HashMap<String, String> = HashMap()
        request["FN"] = "RDMVCH"
        request["fromCustmer"] = fromNumber
        request["senderMobNum"] = senderPhNo
        request["voucherId"] = voucherId
        request["PIN"] = pin
        request["osType"] = "Android"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "WP" with transfer type "CUSTP2P". Unlike the earlier calls, the sending account comes
     * from the stored "phNumber" preference, not from a parameter.
     */
    fun sendMoney(
        amount: String,
        toCustomerPhNo: String,
        pin: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request: HashMap<String, String> = HashMap()
        // When "phNumber" was never saved, "" is sent as the sender.
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["amount"] = amount
        request["FN"] = "WP"
        request["PIN"] = pin
        request["toCustmer"] = toCustomerPhNo
        request["transferTypeCode"] = "CUSTP2P"
        request["osType"] = "Android"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }


    /**
     * Replays a saved transaction with the caller's FN and transfer type. The destination key
     * depends on the type.
     */
    fun repeatFavourite(
        amount: String,
        toCustomerPhNo: String,
        pin: String,
        transferTypeCode: String,
        transferTypeId: String,
        FN: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["amount"] = amount
        request["FN"] = FN
        request["PIN"] = pin
        // Only "CUSTP2P" sends the number as toCustmer. Any other code, for example a top-up type,
        // sends it as topUpMobNum.
        if(transferTypeCode == "CUSTP2P"){
            request["toCustmer"] = toCustomerPhNo
        }else{
            request["topUpMobNum"] = toCustomerPhNo
        }
        request["transferTypeId"] = transferTypeId
        request["transferTypeCode"] = transferTypeCode
        request["osType"] = "Android"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends the caller's FN with the top-up number as topUpMobNum. This method merges baseRequest
     * before setting its own device key, osType and lang.
     */
    fun getAmount(
        toNumber: String,
        pin: String,
        fromNumber: String,
        FN: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {
        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = fromNumber
        request["FN"] = FN
        request["PIN"] = pin
        request["topUpMobNum"] = toNumber
        // Merged before the three fields below, so here those fields override baseRequest rather
        // than the reverse.
        request.putAll(baseRequest)
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["osType"] = "Android"
        request["lang"] = lang
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Works out the operator and cashback for a number on the device, without a network call. Each
     * branch tests the regexes in the same order and stops at the first match. Only "C" selects
     * the user rates; any other userType, including "", selects the agent rates.
     */
    fun getAmountFromShared(
        toNumber: String,
        userType: String,
        apiResponse: MutableLiveData<OperatorVO>?
    ) {

        val operatorVO = OperatorVO()

        // Both branches use the same regex order and differ only in which cashback set they read.
        if (userType != "C") {

            // toRegex compiles the stored pattern on every call, and matches needs the whole
            // number to fit. A pattern that fails to compile throws PatternSyntaxException here.
            if (ooredooRegex.toRegex().matches(toNumber)) {
                operatorVO.paymentType = "Ooredoo"
                operatorVO.cashBackPercent = agentOoredooCashBack
            } else if (telenorRegex.toRegex().matches(toNumber)) {
                operatorVO.paymentType = "Telenor"
                operatorVO.cashBackPercent = agentTelenorCashBack
            } else if (mytelRegex.toRegex().matches(toNumber)) {
                operatorVO.paymentType = "Mytel"
                operatorVO.cashBackPercent = agentMyTelCashBack
            } else if (mecRegex.toRegex().matches(toNumber)) {
                operatorVO.paymentType = "MEC"
                operatorVO.cashBackPercent = agentMECCashBack
            } else if (mptRegex.toRegex().matches(toNumber)) {
                operatorVO.paymentType = "MPT"
                operatorVO.cashBackPercent = agentMPTCashBack
            } else {
                // With no match, the type is "unknown" and the cashback is 0.0. Numbers with
                // another prefix, or with too many digits, end up here.
                operatorVO.paymentType = "unknown"
                operatorVO.cashBackPercent = 0.0
            }

        } else {

            if (ooredooRegex.toRegex().matches(toNumber)) {
                operatorVO.paymentType = "Ooredoo"
                operatorVO.cashBackPercent = userOoredooCashBack
            } else if (telenorRegex.toRegex().matches(toNumber)) {
                operatorVO.paymentType = "Telenor"
                operatorVO.cashBackPercent = userTelenorCashBack
            } else if (mytelRegex.toRegex().matches(toNumber)) {
                operatorVO.paymentType = "Mytel"
                operatorVO.cashBackPercent = userMyTelCashBack
            } else if (mecRegex.toRegex().matches(toNumber)) {
                operatorVO.paymentType = "MEC"
                operatorVO.cashBackPercent = userMECCashBack
            } else if (mptRegex.toRegex().matches(toNumber)) {
                operatorVO.paymentType = "MPT"
                operatorVO.cashBackPercent = userMPTCashBack
            } else {
                operatorVO.paymentType = "unknown"
                operatorVO.cashBackPercent = 0.0
            }

        }
        // A null LiveData throws NullPointerException here, unlike the network methods, which skip
        // posting when the LiveData is null. The value is set synchronously, so this must be
        // called on the main thread.
        apiResponse!!.value = operatorVO
    }

    /**
     * Sends "WP" for a top-up. The caller chooses the transfer type code and passes the paying
     * number, which here does not come from preferences.
     */
    fun callTopUp(
        toNumber: String,
        pin: String,
        fromNumber: String,
        type: String,
        amount: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = fromNumber
        request["FN"] = "WP"
        request["PIN"] = pin
        request["topUpMobNum"] = toNumber
        request["amount"] = amount
        request["transferTypeCode"] = type
        request["reverse"] = "false"
        request["osType"] = "Android"
        request["uniqueDeviceKey"] =
            preferenceManager.fromPreference("uniqueDeviceKey", "")
        request["lang"] = lang
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Posts the criteria object through mTheApiAd with a Basic auth header. It uses a local
     * holder, so the shared response is left alone.
     */
    fun callEpMpTopup(criteria: EpMpTopUpCriteria, apiResponse: MutableLiveData<ApiResponse<EpMpTopUpVO>>?): Disposable {
        //auth
        val auth = "EPMP_API_USER:EPMP_API_SECRET"
        // Basic auth encodes "user:secret" in Base64. NO_WRAP keeps the result on one line,
        // because a line break would corrupt the header value.
        val data = auth.toByteArray(charset("UTF-8"))
        val base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)
        // A fresh holder per call. Only one of data or error is set on it before it is posted.
        val response = ApiResponse<EpMpTopUpVO>()
        return mTheApiAd.callEpMpTopUp(base64,criteria)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }

    /**
     * Sends the caller's FN with the current PIN and the new PIN twice. Both copies go to the
     * server as given, and no equality check is made here.
     */
    fun changePin(
        currentPin: String,
        newPin: String,
        confirmNewPin: String,
        FN: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["FN"] = FN
        request["PIN"] = currentPin
        request["newPIN1"] = newPin
        request["newPIN2"] = confirmNewPin
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "WP" with transfer type "PRCHS" to pay the merchant. merchantId is sent in the
     * toCustmer field.
     */
    fun merchantPay(
        amount: String,
        merchantId: String,
        pin: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["amount"] = amount
        request["FN"] = "WP"
        request["PIN"] = pin
        request["toCustmer"] = merchantId
        request["transferTypeCode"] = "PRCHS"
        request["osType"] = "Android"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "CR" to create an account. The name is sent as first and last joined by one space, so
     * empty parts leave a leading or trailing space.
     */
    fun register(
        firstName: String,
        lastName: String,
        email: String,
        phNumber: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = phNumber
        request["FN"] = "CR"
        request["name"] = "$firstName $lastName"
        request["email"] = email
        // Merged before the device key and lang, so those two values override baseRequest here. No
        // osType field is sent by this method.
        request.putAll(baseRequest)
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "WP" with the caller's transfer type and parses the reply as MiniStatementResponse.
     * Like login, it sends fromMember and not fromCustmer.
     */
    fun getMiniStatement(
        phNumber: String,
        pin: String,
        transferTypeCode: String,
        apiResponse: MutableLiveData<ApiResponse<MiniStatementResponse>>?
    ): Disposable {

        val request = HashMap<String, String>()
        // fromMember, not fromCustmer, is the sender key for this request, as it is for login.
        request["fromMember"] = phNumber
        request["PIN"] = pin
        request["FN"] = "WP"
        request["transferTypeCode"] = transferTypeCode
        request["osType"] = "Android"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request.putAll(baseRequest)
        // A local holder, so this result does not replace the shared response.
        val response = ApiResponse<MiniStatementResponse>()
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendMiniStatementRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }

    /* Upgrade user account */

    /* get Upgrade Data */

    fun getUpgradeData(
        apiResponse: MutableLiveData<ApiResponse<ProfileResponse>>?
    ): Disposable {

        // Fetches the current profile with "GETCP". The number and the PIN come from stored
        // preferences, and "" is sent for either one if it is missing.
        val request = HashMap<String,String>()
        request["fromCustmer"] = preferenceManager.fromPreference("phNumber", "")
        request["PIN"] = preferenceManager.fromPreference("pin","")
        request["FN"] = "GETCP"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference("uniqueDeviceKey","")
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)

        val response = ApiResponse<ProfileResponse>()
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.profileDetailRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }

    /**
     * Sends "UPTCP" with the profile fields under the server's names. For example, motherName
     * becomes mothersName and address becomes address_perm. Every field is sent, even when its
     * value is "".
     */
    fun upgradeAccount(
        name: String,
        email: String,
        phone : String,
        dob: String,
        stateCode: String,
        nrcNumber: String,
        passNo: String,
        motherName: String,
        gender: String,
        address: String,
        division: String,
        township: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request = HashMap<String, String>()
        request["fromCustmer"] = preferenceManager.fromPreference("phNumber", "")
        // The PIN is taken from the "pin" preference, not from a parameter, as in the other
        // upgrade calls.
        request["PIN"] = preferenceManager.fromPreference("pin", "")
        request["FN"] = "UPTCP"

        request["name"] = name
        request["email"] = email
        request["mobileNumber"] = phone
        request["dob"] = dob
        request["stateCode"] = stateCode
        request["nrcNumber"] = nrcNumber
        request["passNo"] = passNo
        request["mothersName"] = motherName
        request["gender"] = gender
        request["address_perm"] = address
        request["state_division_perm"] = division
        request["township_city_perm"] = township
        request["uniqueDeviceKey"] = preferenceManager.fromPreference("uniqueDeviceKey", "")
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)

        val response = ApiResponse<XmlResponse>()
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest = RequestBody.create(MediaType.parse("text/xml"),xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })

    }

    /**
     * Sends the same "GETCP" request as getUpgradeData through the generic sendRequest. The reply
     * is therefore parsed as XmlResponse instead of ProfileResponse.
     */
    fun getUpgradeDataError(
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {
        val request = HashMap<String, String>()
        request["fromCustmer"] = preferenceManager.fromPreference("phNumber", "")
        request["PIN"] = preferenceManager.fromPreference("pin", "")
        request["FN"] = "GETCP"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        // Merged before osType, so "Android" overrides any osType in baseRequest for this call.
        request.putAll(baseRequest)

        request["osType"] = "Android"

        val response = ApiResponse<XmlResponse>()
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }


    /*For Account upgrade image upload*/

    fun imageUpload(
        fileExtension: String,
        docName: String,
        uploadDocType: String,
        imageEncodeFile: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        // Sends "ADOC" with the encoded file as the fileAsText field. This is the only XML request
        // here that sends neither baseRequest nor a device key.
        val request = HashMap<String, String>()
        request["fromCustmer"] = preferenceManager.fromPreference("phNumber", "")
        request["PIN"] = preferenceManager.fromPreference("pin", "")
        request["FN"] = "ADOC"
        request["extension"] = fileExtension
        request["docName"] = docName
        request["fileAsText"] = imageEncodeFile
        request["type"] = uploadDocType
        request["lang"] = lang
        // This request labels the platform under channel; every other XML request here uses
        // osType.
        request["channel"] = "Android"

        val response = ApiResponse<XmlResponse>()
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }

    /**
     * Sends "UPGC". The stored "phNumber" is sent both as the requester and as
     * upgradeMobileNumber.
     */
    fun accountUpgrade(
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request = HashMap<String, String>()
        request["fromCustmer"] = preferenceManager.fromPreference("phNumber", "")
        request["PIN"] = preferenceManager.fromPreference("pin", "")
        request["FN"] = "UPGC"
        // upgradeMobileNumber is read from the same preference as fromCustmer, so both fields
        // always carry the same value.
        request["upgradeMobileNumber"] = preferenceManager.fromPreference("phNumber", "")
        request["uniqueDeviceKey"] = preferenceManager.fromPreference("uniqueDeviceKey", "")
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)

        val response = ApiResponse<XmlResponse>()
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }

    /**
     * Sends "GFV" and parses the reply as FavouriteResponse. getFavError sends the same request
     * but parses it as XmlResponse.
     */
    fun getFavData(
        apiResponse: MutableLiveData<ApiResponse<FavouriteResponse>>?
    ): Disposable {

        val request = HashMap<String, String>()
        request["fromCustmer"] = preferenceManager.fromPreference("phNumber", "")
        request["PIN"] = preferenceManager.fromPreference("pin", "")
        request["FN"] = "GFV"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)

        val response = ApiResponse<FavouriteResponse>()
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        // favouriteRequest is the typed endpoint. A local holder is used here, so the shared
        // response is left unchanged.
        return mTheApi.favouriteRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })

    }

    /**
     * Sends "FAV" to save an earlier transaction as a favourite. The transaction is named by
     * tranxNum, requestTypePrev and transferTypeCode, and the result is stored in the shared
     * response.
     */
    fun addFavourite(
        pin: String,
        transferTypeCode: String,
        tranxNum: String,
        requestTypePrev: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request = HashMap<String,String>()
        request["fromCustmer"] = preferenceManager.fromPreference("phNumber", "")
        request["FN"] = "FAV"
        request["PIN"] = pin
        request["requestTypePrev"] = requestTypePrev
        request["transferTypeCode"] = transferTypeCode
        request["tranxNum"] = tranxNum
        request["uniqueDeviceKey"] = preferenceManager.fromPreference("uniqueDeviceKey","")
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)

        val xmlRequest = Utility().mapToXml(request)
        val sendRequest = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends the same "GFV" request as getFavData through sendRequest, so the reply is read as a
     * plain XmlResponse.
     */
    fun getFavError(
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {

        val request = HashMap<String, String>()
        request["fromCustmer"] = preferenceManager.fromPreference("phNumber", "")
        request["PIN"] = preferenceManager.fromPreference("pin", "")
        request["FN"] = "GFV"
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)

        val response = ApiResponse<XmlResponse>()
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }

    /**
     * Sends a paged, id-ordered agent search through mTheApiJson with a Basic auth header. An
     * empty division or township turns into null, which sends no filter for that field.
     */
    fun getAgents(
        division: String,
        township: String,
        pageNumber: Int,
        apiResponse: MutableLiveData<ApiResponse<AgentResponse>>?
    ): Disposable {
        // The header is built the same way as in callEpMpTopup, but from a different fixed
        // credential string, for the mTheApiJson service.
        val auth = "EP_API_USER:EP_API_SECRET"
        val data = auth.toByteArray(charset("UTF-8"))
        val base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)

        // apply sets the criteria fields before the request is built. this.pageNumber refers to
        // the criteria field, and the plain pageNumber refers to the method parameter.
        val criterias = AgentCriteria().apply {
            orderBy = "id"
            this.pageNumber = pageNumber
            // Only the exact empty string becomes null. A blank value such as " " is sent as a
            // filter.
            if (division != "") {
                this.division = division
            } else {
                this.division = null
            }
            if (township != "") {
                this.township = township
            } else {
                this.township = null
            }
        }

        val response = ApiResponse<AgentResponse>()
        return mTheApiJson.agentRequest(base64,criterias)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }

    /**
     * Requests the advertisements with default AdvertisementCriteria through mTheApiJson. The
     * result is delivered as a list in a local holder.
     */
    fun getAdvertisement(
        apiResponse: MutableLiveData<ApiResponse<List<AdvertisementVO>>>?
    ): Disposable {
        val auth = "EP_API_USER:EP_API_SECRET"
        val data = auth.toByteArray(charset("UTF-8"))
        val base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)

        // No fields are set, so the server receives whatever defaults AdvertisementCriteria has.
        val criterias = AdvertisementCriteria()

        val response = ApiResponse<List<AdvertisementVO>>()
        return mTheApiJson.advertisementRequest(base64,criterias)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }



    /**
     * Fetches the region list from mTheApiJson. No criteria are sent, only the auth header.
     */
    fun getRegion(apiResponse: MutableLiveData<ApiResponse<List<RegionVO>>>?): Disposable {
        val auth = "EP_API_USER:EP_API_SECRET"
        val data = auth.toByteArray(charset("UTF-8"))
        val base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)

        val response = ApiResponse<List<RegionVO>>()
        return mTheApiJson.getRegion(base64)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }
    /**
     * Fetches the townships for regionCode. The code is passed straight through, so an empty code
     * is sent as "".
     */
    fun getTownShip(regionCode: String, apiResponse: MutableLiveData<ApiResponse<List<TownShipVO>>>?): Disposable {

        val auth = "EP_API_USER:EP_API_SECRET"
        val data = auth.toByteArray(charset("UTF-8"))
        val base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)

        val response = ApiResponse<List<TownShipVO>>()
        return mTheApiJson.getTownShip(base64, regionCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }


    /**
     * Fetches configuration entries for the group "easypay-mobile" through mTheApiAd, with the
     * same header type as callEpMpTopup.
     */
    fun getConfiguration(apiResponse: MutableLiveData<ApiResponse<List<ConfigurationVO>>>?): Disposable {
        // The group name is the only filter set, so every other ConfigCriteria field keeps its
        // default.
        val criteria = ConfigCriteria().apply {
            this.group = "easypay-mobile"
        }
            val auth = "EPMP_API_USER:EPMP_API_SECRET"
        val data = auth.toByteArray(charset("UTF-8"))
        val base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)
        val response = ApiResponse<List<ConfigurationVO>>()
        return mTheApiAd.getConfigurationInfo(base64,criteria)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }

    /**
     * Fetches user items through mTheApiAd, reusing a default AdvertisementCriteria as the request
     * body.
     */
    fun getUserItems(apiResponse: MutableLiveData<ApiResponse<List<UserItemsVO>>>?): Disposable {
        val criteria = AdvertisementCriteria()
        val auth = "EPMP_API_USER:EPMP_API_SECRET"
        val data = auth.toByteArray(charset("UTF-8"))
        val base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)
        val response = ApiResponse<List<UserItemsVO>>()
        return mTheApiAd.getUserItems(base64,criteria)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response.data = result
                apiResponse?.value = response
            }, { throwable ->
                response.error = throwable
                apiResponse?.value = response
            })
    }

    /**
     * Sends "GTXNAMT" for transferId. The PIN comes from the stored "pin" preference, not from the
     * caller.
     */
    fun receivePayment(
        transferId: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {
        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["FN"] = "GTXNAMT"
        // If no PIN was stored, "" is sent.
        request["PIN"] = preferenceManager.fromPreference("pin", "")
        request["transferId"] = transferId
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "CPRCHS" to confirm the purchase named by transferId, using the PIN the caller
     * supplies.
     */
    fun confirmPaymentSuccess(
        transferId: String,
        pin: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {
        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["FN"] = "CPRCHS"
        request["PIN"] = pin
        request["transferId"] = transferId
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "WP" with the fixed type "AGTP2P" from the stored number to toCustomerPhNo.
     */
    fun b2bTransfer(
        toCustomerPhNo: String,
        amount: String,
        pin: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {
        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["FN"] = "WP"
        request["transferTypeCode"] = "AGTP2P"
        request["toCustmer"] = toCustomerPhNo
        request["amount"] = amount
        request["PIN"] = pin
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "ORDMVCH" to cash out a voucher over the counter. The stored number is the acting
     * account, and the sender and receiver numbers identify the voucher parties.
     */
    fun otcCashOut(
        senderPhNo: String,
        recPhNo: String,
        voucherId: String,
        pin: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {
        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["FN"] = "ORDMVCH"
        request["senderMobNum"] = senderPhNo
        request["vchRecMobNum"] = recPhNo
        request["voucherId"] = voucherId
        request["PIN"] = pin
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "OCRVCH" to create an over-the-counter voucher. Sender and receiver each carry a
     * mobile number, a name and an NRC number, and the stored number is the acting account.
     */
    fun otcSendMoney(
        senderPhNo: String,
        senderName: String,
        senderNRC: String,
        recPhNo: String,
        recName: String,
        recNRC: String,
        amount: String,
        pin: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {
        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["FN"] = "OCRVCH"
        request["senderMobNum"] = senderPhNo
        request["senderNRCNo"] = senderNRC
        request["senderName"] = senderName
        request["vchRecMobNum"] = recPhNo
        request["receiverNRCNo"] = recNRC
        request["receiverName"] = recName
        request["amount"] = amount
        request["PIN"] = pin
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "WP" with the caller's transfer type. The same request serves both cash-in and
     * cash-out, and only reverse changes between them.
     */
    fun cashIn(
        toCustomerPhNo: String,
        amount: String,
        pin: String,
        transferTypeCode: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {
        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["FN"] = "WP"
        request["transferTypeCode"] = transferTypeCode
        request["toCustmer"] = toCustomerPhNo
        request["amount"] = amount
        request["PIN"] = pin
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        // Only the exact code "CUSTCO" sets reverse to "true". Every other code, including cash-in
        // types, sends "false".
        request["reverse"] = if (transferTypeCode == "CUSTCO") "true" else "false"
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Sends "OTPA" with the otp and transferId to confirm a pending cash-out.
     */
    fun confirmCashOut(
        pin: String,
        otp: String,
        transferId: String,
        apiResponse: MutableLiveData<ApiResponse<XmlResponse>>?
    ): Disposable {
        val request: HashMap<String, String> = HashMap()
        request["fromCustmer"] = preferenceManager.fromPreference(
            "phNumber", ""
        )
        request["FN"] = "OTPA"
        request["transferId"] = transferId
        request["otp"] = otp
        request["PIN"] = pin
        request["uniqueDeviceKey"] = preferenceManager.fromPreference(
            "uniqueDeviceKey", ""
        )
        request["lang"] = lang
        request["osType"] = "Android"
        request.putAll(baseRequest)
        val xmlRequest = Utility().mapToXml(request)
        val sendRequest: RequestBody = RequestBody.create(MediaType.parse("text/xml"), xmlRequest)
        return mTheApi.sendRequest(sendRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                response = ApiResponse(data = result)
                apiResponse?.value = response
            }, { throwable ->
                response = ApiResponse(error = throwable)
                apiResponse?.value = response
            })
    }

    /**
     * Restarts the inactivity countdown. Calling it again before the delay ends cancels the
     * pending logout, so the delay always runs from the most recent call.
     */
    fun logoutTimerStart(activity: Activity) {
        // Clears any earlier timer first, so an earlier task can never fire after a restart.
        logoutTimerStop()

        // A new Timer is needed on each start, because a cancelled java.util.Timer throws
        // IllegalStateException when asked to schedule again.
        logoutTimer = Timer()

        // The task holds the activity until it runs or is cancelled. It is scheduled inside apply,
        // so the field is set only after schedule returns.
        logoutTimerTask = LogoutTimerTask(activity).apply {
           // fires after five minutes
           logoutTimer!!.schedule(this, AppConstant.AUTO_LOGOUT_TIME)
        }
    }

    /**
     * Cancels the task before the timer and nulls both fields. Calling it when nothing is pending
     * does nothing.
     */
    private fun logoutTimerStop() {
        // Cancelling the task stops it from running if it has not started. A run already in
        // progress is not interrupted.
        logoutTimerTask?.let {
            it.cancel()
            logoutTimerTask = null
        }

        // Cancelling the Timer ends its background thread. A new Timer is created on the next
        // start.
        logoutTimer?.let {
            it.cancel()
            logoutTimer = null
        }
    }


}
