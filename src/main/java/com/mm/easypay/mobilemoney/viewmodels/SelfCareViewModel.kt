/*
 * Backs self-care screens, including the mini statement, PIN change, profile data and account
 * upgrade, as well as image upload and the user item list. Each request method passes its inputs
 * and one public MutableLiveData holder to the EasyPayModel singleton, and the result is posted
 * into that holder. Screens observe the fields directly. Any returned disposable is kept in
 * compositeDisposable from BaseViewModel.
 */
package com.mm.easypay.mobilemoney.viewmodels

import androidx.lifecycle.MutableLiveData

import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.datas.MiniStatementResponse
import com.mm.easypay.mobilemoney.datas.ProfileResponse
import com.mm.easypay.mobilemoney.datas.UserItemsVO
import com.mm.easypay.mobilemoney.datas.XmlResponse
import com.mm.easypay.mobilemoney.networks.ApiResponse

class SelfCareViewModel: BaseViewModel() {

    val minStatement = MutableLiveData<ApiResponse<MiniStatementResponse>>()
    /**
     * This holder belongs to this ViewModel alone, so PIN results here never mix with the shared
     * apiResponse in MainViewModel.
     */
    val changePin = MutableLiveData<ApiResponse<XmlResponse>>()
    val profileUpgradeData = MutableLiveData<ApiResponse<ProfileResponse>>()
    /**
     * Profile data arrives typed ProfileResponse and its error as XmlResponse, each filled by its
     * own call: callProfileDetail and callProfileError.
     */
    val profileUpgradeError = MutableLiveData<ApiResponse<XmlResponse>>()
    val upgradeAccount = MutableLiveData<ApiResponse<XmlResponse>>()
    val uploadImageSuccess = MutableLiveData<ApiResponse<XmlResponse>>()
    val accountUpgrade = MutableLiveData<ApiResponse<XmlResponse>>()
    val userItems = MutableLiveData<ApiResponse<List<UserItemsVO>>>()



    /**
     * The return value is not taken, so no disposable is kept; results reach screens only through
     * minStatement.
     */
    fun callMiniStatement(phNumber: String, pin: String, transferCodeType: String) {
        EasyPayModel.getInstance()
            .getMiniStatement(phNumber, pin, transferCodeType, minStatement)
    }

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
                changePin
            )
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    fun callUserItems(){
        val disposable = EasyPayModel.getInstance().getUserItems(userItems)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    fun callProfileDetail() {
        val disposable = EasyPayModel.getInstance()
            .getUpgradeData(profileUpgradeData)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    fun callProfileError() {
        val disposable = EasyPayModel.getInstance()
            .getUpgradeDataError(profileUpgradeError)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    /**
     * All twelve values are Strings passed by position, so the order must match
     * EasyPayModel.upgradeAccount exactly; a swap still compiles.
     */
    fun callUpgradeAccount(
        name: String,
        email: String,
        phone: String,
        dob: String,
        stateCode: String,
        nrcNumber: String,
        passNo: String,
        motherName: String,
        gender: String,
        address: String,
        division: String,
        township: String
    ) {
        val disposable = EasyPayModel.getInstance()
            .upgradeAccount(
                name,
                email,
                phone,
                dob,
                stateCode,
                nrcNumber,
                passNo,
                motherName,
                gender,
                address,
                division,
                township,
                upgradeAccount
            )
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    /**
     * The encoded image travels as a String along with its extension, name and type, all passed by
     * position.
     */
    fun callUploadImage(
        fileExtension: String,
        docName: String,
        uploadDocType: String,
        imageEncodeFile: String
    ) {
        val disposable = EasyPayModel.getInstance()
            .imageUpload(fileExtension, docName, uploadDocType, imageEncodeFile, uploadImageSuccess)
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    /**
     * Takes no input and writes to accountUpgrade, a different holder from upgradeAccount, which
     * callUpgradeAccount fills.
     */
    fun accountUpgrade() {
        val disposable = EasyPayModel.getInstance()
            .accountUpgrade(accountUpgrade)
        disposable?.let { compositeDisposable.add(it) }
    }

}
