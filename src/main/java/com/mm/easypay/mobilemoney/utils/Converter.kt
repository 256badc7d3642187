/*
 * Room converters that store a string list as one comma-joined column. Any element containing a
 * comma splits into several elements when read back.
 */
package com.mm.easypay.mobilemoney.utils

import androidx.room.TypeConverter

class Converter {
        @TypeConverter
        fun toListOfStrings(flatStringList: String): List<String> {
            return flatStringList.split(",")
        }

        @TypeConverter
        fun fromListOfStrings(listOfString: List<String>): String {
            return listOfString.joinToString(separator = ",")
        }
}
