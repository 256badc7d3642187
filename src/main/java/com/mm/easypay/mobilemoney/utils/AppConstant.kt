/*
 * Holds app-wide constants: server base URLs, notification channel details, preference keys,
 * activity request codes, reply codes and setting names. serverUrl is the one function here. It
 * lets a system property replace the host of any of these URLs while keeping the scheme, port and
 * path.
 */
package com.mm.easypay.mobilemoney.utils

class AppConstant {

    companion object {

        // The servers' host is one setting: the system property easypay.server.host (runs and tests
        // set 127.0.0.1) takes the place of the host in every URL the app builds; unset, the
        // address the code names stays.
        const val SERVER_HOST_PROPERTY = "easypay.server.host"

        fun serverUrl(url: String): String {
            val host = System.getProperty(SERVER_HOST_PROPERTY) ?: return url
            return url.replaceFirst(Regex("^(\\w+://)[^/:]+"), "$1$host")
        }

        // PREMIUM API
        const val EASYPAY_REPORT = "http://203.0.113.10:8584/easypay-api/"

        const val FAQ_URL = "http://203.0.113.10:8381/epmp-middleware/faq"
        const val CASH_IN_INFO_URL = "http://203.0.113.10:8381/epmp-middleware/cashin"

        const val EPMP_BASE_URL = "http://203.0.113.10:8381/epmp-middleware/api/"
        const val EPMP_BILL_URL = "http://203.0.113.10:8381/epmp-middleware"

        // IMAGE
        const val IMAGE_URL = "http://203.0.113.10:8584/easypay-api/files/"
        const val ENCDECKEY = "YOUR_ENCDEC_KEY"

        const val CHANNEL_ID = "firebase_noti"
        const val CHANNEL_NAME = "Firebase Noti"
        const val CHANNEL_DESC = "Firebase Notification"

        // Google play store
        const val ANDROID_APP_STORE_URL = "ANDROID_APP_STORE_URL"
        const val APP_VERSION = "APP_VERSION"

        const val LANG_PREFS_KEY = "lang"
        const val LANG_ENGLISH = "en"
        const val LANG_MYANMAR = "my"
        /**
         * ConfigUtil.getLang falls back to this Myanmar code when no language has been stored.
         */
        const val LANG_DEFAULT = LANG_MYANMAR

        //Auto Logout
        const val AUTO_LOGOUT_TIME: Long = 5 * 60 * 1000
        const val NOTI_TITLE = "allUser"

        const val PREFS_KEY_HOT_LINE = "HOTLINE"

        /**
         * These request codes have distinct values, so returned results can be told apart.
         */
        const val REQUEST_CODE_PICK_CONTACTS = 11
        const val REQUEST_CODE_PICK_CONTACTS_TWO = 22
        const val SCAN_RESULT = 12
        const val SETTING_REQUEST = 101

        /**
         * Kept as strings, so a code such as "00" keeps its leading zero when compared.
         */
        const val SUCCESS = "00"
        const val ALREADY_LOGIN = "1212"

        const val ERROR_MOBILE_NUMBER_MISS = "101"

        //***SettingVO***
        const val MEC_DENOMINATION = "MEC_DENOMINATION"
        const val MYTEL_DENOMINATION = "MYTEL_DENOMINATION"
        const val MPT_DENOMINATION = "MPT_DENOMINATION"
        const val TELENOR_DENOMINATION = "TELENOR_DENOMINATION"
        const val OOREDOO_DENOMINATION = "OOREDOO_DENOMINATION"

        /**
         * These values contain no regex metacharacters, so used as patterns they match only the
         * literal operator name.
         */
        const val MYTEL_REGEX = "MYTEL"
        const val MPT_REGEX = "MPT"
        const val MECTEL_REGEX = "MECTEL"
        const val TELENOR_REGEX = "TELENOR"
        const val OOREDOO_REGEX = "OOREDOO"

        // EPMP_Ooredoo EToken
        const val CLIENT_ID = "YOUR_CLIENT_ID"
        const val CLIENT_SECRET = "YOUR_CLIENT_SECRET"

        const val OOREDOO_CLIENT_ID = "YOUR_OOREDOO_CLIENT_ID"
        const val OOREDOO_CLIENT_SECRET = "YOUR_OOREDOO_CLIENT_SECRET"
        const val OOREDOO_TIMESTAMP = "ooredooTimestamp"
        const val OOREDOO_AMOUNT = "ooredooAmount"
        const val OOREDOO_TONUMBER = "ooredooToNumber"

    }
}
