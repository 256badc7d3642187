/*
 * Builds one Room database, named noti_database, that holds noti_table and the AmountVO table, and
 * returns it for DAO access.
 */
package com.mm.easypay.mobilemoney.datas.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.mm.easypay.mobilemoney.datas.AmountVO
import com.mm.easypay.mobilemoney.datas.local.dao.NotificationDao
import com.mm.easypay.mobilemoney.datas.local.entity.NotiEntity
import com.mm.easypay.mobilemoney.utils.Converter

@Database(entities = [NotiEntity::class, AmountVO::class], version = 1, exportSchema = false)
@TypeConverters(Converter::class)
abstract class NotiDatabase : RoomDatabase() {
    companion object {
        /**
         * Volatile lets a thread reading INSTANCE outside the lock see an instance published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: NotiDatabase? = null
        fun getDatabase(context: Context ): NotiDatabase {
            // Fast path that returns the cached instance without taking the lock.
            val tempInstance= INSTANCE
            if (tempInstance != null){
                return tempInstance
            }
            synchronized(this){
                // Built from the application context so the singleton does not hold an Activity
                // alive.
                val instance = Room.databaseBuilder(
                        context.applicationContext,
                        NotiDatabase::class.java,
                        "noti_database"
                ).build()
                INSTANCE = instance
                return instance
            }

        }
    }
    abstract fun notiDao(): NotificationDao
}
