package com.mm.easypay.mobilemoney.utils

class Converter {
        fun toListOfStrings(flatStringList: String): List<String> {
            return flatStringList.split(",")
        }

        fun fromListOfStrings(listOfString: List<String>): String {
            return listOfString.joinToString(separator = ",")
        }
}
