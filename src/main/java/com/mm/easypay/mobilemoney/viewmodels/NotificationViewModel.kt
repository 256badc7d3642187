/*
 * Gives screens access to locally stored notifications. Every method forwards straight to a
 * NotiRepository built from the application. The only state kept here is that repository and its
 * allNoti stream.
 */
package com.mm.easypay.mobilemoney.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.mm.easypay.mobilemoney.datas.local.NotiRepository
import com.mm.easypay.mobilemoney.datas.local.entity.NotiEntity

class NotificationViewModel(application: Application): AndroidViewModel(application){

    private val repository = NotiRepository(application)
    /**
     * Read once at construction, so observers keep this same LiveData for the ViewModel's life.
     */
    val allNoti = repository.allNoti


    fun getUnreadNotiCount(): LiveData<Int> {
        return repository.getUnreadNotiCount()
    }

    fun deleteNoti(notiEntity: NotiEntity){
        repository.deleteNotiItem(notiEntity)
    }

    fun updateIsRead(id: Int, isRead: Boolean){
        repository.updateIsRead(id, isRead)
    }

    fun deleteAll(){
        repository.deleteAll()
    }

    fun deleteAmount(){
        repository.deleteAmount()
    }
}
