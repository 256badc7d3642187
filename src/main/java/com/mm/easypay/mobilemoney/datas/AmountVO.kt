/*
 * Stores selectable amounts in Room's amount_table; the amount text is the primary key, so
 * duplicates collide.
 */
package com.mm.easypay.mobilemoney.datas

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "amount_table")
class AmountVO (@PrimaryKey var amount: String =  "", var isSelected: Boolean= false)
