/*
 * Declares the Room queries behind the repository. Reads return LiveData that Room refreshes on
 * table changes, while writes are blocking calls that must run off the main thread.
 */
package com.mm.easypay.mobilemoney.datas.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.mm.easypay.mobilemoney.datas.local.entity.NotiEntity

@Dao
interface NotificationDao {
    @Query("SELECT * FROM noti_table")
    fun getAllNoti(): LiveData<List<NotiEntity>>

    /**
     * Room stores the Boolean as 0 or 1, so this counts false rows. Rows whose isRead is NULL are
     * not counted.
     */
    @Query("SELECT COUNT(*) FROM noti_table WHERE isRead = 0")
    fun getUnreadNotiCount(): LiveData<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllNoti(vararg notiList: NotiEntity)

    @Delete
    fun deleteNoti(notiEntity: NotiEntity)

    /**
     * Matches on id alone; an id with no row changes nothing.
     */
    @Query("UPDATE noti_table SET isRead = :isRead WHERE id == :id")
    fun updateIsRead(id: Int,isRead: Boolean)

    @Query("DELETE FROM noti_table")
    fun deleteAll()

    @Query("DELETE FROM amount_table ")
    fun deleteAmount()
}
