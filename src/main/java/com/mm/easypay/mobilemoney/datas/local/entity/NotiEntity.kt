/*
 * Describes a notification row; an id of 0 lets Room assign a new key on insert, and imageList is
 * stored through the database's registered Converter.
 */
package com.mm.easypay.mobilemoney.datas.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "noti_table")
data class NotiEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,

    var title: String? = "",
    var content: String? = "",
    var imageUrl: String? = "",
    var imageList: List<String> = emptyList(),
    var target: String? = "",
    var button: String? = "",

    var date: String? = "",
    var isRead: Boolean? = false

)
