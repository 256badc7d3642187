/*
 * Wraps the notification DAO so callers read query results as LiveData directly, while every write
 * runs off the calling thread. Inserts go through a one-shot AsyncTask subclass, and updates and
 * deletes go through AsyncTask.execute.
 */
package com.mm.easypay.mobilemoney.datas.local

import android.app.Application
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import com.mm.easypay.mobilemoney.datas.local.dao.NotificationDao
import com.mm.easypay.mobilemoney.datas.local.database.NotiDatabase
import com.mm.easypay.mobilemoney.datas.local.entity.NotiEntity

class NotiRepository(application: Application) {

    private var notiDao: NotificationDao

    val allNoti: LiveData<List<NotiEntity>>


    init {
        val database: NotiDatabase = NotiDatabase.getDatabase(application.applicationContext)
        notiDao = database.notiDao()
        // Fetched once at construction. Room's LiveData re-runs the query when noti_table changes,
        // so observers of this one instance see later writes.
        allNoti = notiDao.getAllNoti()
    }

    fun insert(noti: NotiEntity) {
        // A new task is built per call because an AsyncTask instance can execute only once.
        InsertNoteAsyncTask(notiDao).execute(noti)
    }

    fun getUnreadNotiCount(): LiveData<Int> {
        return notiDao.getUnreadNotiCount()
    }

    fun deleteNotiItem(noti: NotiEntity) {
        // Returns before the delete happens, so callers learn of the change only through the
        // observed LiveData.
        AsyncTask.execute { notiDao.deleteNoti(noti) }
    }

    private class InsertNoteAsyncTask(val noteDao: NotificationDao) :
        AsyncTask<NotiEntity, Unit, Unit>() {
        override fun doInBackground(vararg params: NotiEntity?) {
            // Only the first argument is written. The DAO's REPLACE strategy overwrites any row
            // that has the same id.
            noteDao.insertAllNoti(params[0]!!)
        }
    }

    private class DeleteNoteAsyncTask(val noteDao: NotificationDao) :
        AsyncTask<NotiEntity, Unit, Unit>() {
        override fun doInBackground(vararg params: NotiEntity?) {
            noteDao.deleteNoti(params[0]!!)
        }
    }

    fun updateIsRead(id: Int, isRead: Boolean) {
        AsyncTask.execute { notiDao.updateIsRead(id, isRead) }
    }

    fun deleteAll() {
        AsyncTask.execute { notiDao.deleteAll() }
    }

    fun deleteAmount() {
        // Clears amount_table, which shares this database with the notifications.
        AsyncTask.execute { notiDao.deleteAmount() }
    }
}
