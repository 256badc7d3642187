/*
 * Helpers for building and sending requests. Two methods gather device, app and network details
 * into a string map, and mapToXml turns such a map into a single XML Request element. The other
 * methods check connectivity, Base64-encode bitmaps, format byte counts and expand hotline
 * strings. The class has no fields, so calls share no state and can come in any order.
 */
package com.mm.easypay.mobilemoney.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.text.format.Formatter
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

open class Utility {

    /**
     * Location comes from EasyPayPreferenceManager, with empty strings when none is saved, and the
     * IP address comes from the Wi-Fi connection.
     */
    fun getBaseRequest(context: Context): HashMap<String, String> {
        val pm = context.packageManager
        val pi = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        val map = HashMap<String, String>()
        val preference = EasyPayPreferenceManager(context)
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val wifiInfo = wifiManager!!.connectionInfo
        // formatIpAddress turns the int IPv4 address into dotted form.
        val ipAddress: String = Formatter.formatIpAddress(wifiInfo.ipAddress)

        map["deviceModel"] = Build.MODEL
        map["devicePlatform"] = "Android"
        map["deviceVersion"] = Build.VERSION.SDK_INT.toString()
        map["deviceManufacturer"] = Build.MANUFACTURER

        map["packageName"] = pi.packageName
        map["versionNumber"] = pi.versionName
        map["isVirtualDevice"] = "false"
        map["geoLatitude"] = preference.fromPreference("latitude", "")
        map["geoLongitude"] = preference.fromPreference("longitude", "")
        map["appClientName"] = "Myanmar"
        map["appType"] = "PRODUCTION"
        map["deviceIP"] = ipAddress
        map["channel"] = "mobileApp"
        return map
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getEnglishBaseRequest(context: Context): HashMap<String, String> {
        val pm = context.packageManager
        val pi = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        val map = HashMap<String, String>()
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val wifiInfo = wifiManager!!.connectionInfo
        val ipAddress: String = Formatter.formatIpAddress(wifiInfo.ipAddress)

        map["deviceModel"] = Build.MODEL
        map["devicePlatform"] = "Android"
        map["deviceVersion"] = Build.VERSION.SDK_INT.toString()
        map["deviceManufacturer"] = Build.MANUFACTURER

        map["packageName"] = pi.packageName
        map["versionNumber"] = pi.versionName
        map["isVirtualDevice"] = "false"
        map["geoLatitude"] = ""
        map["geoLongitude"] = ""
        map["appClientName"] = "Myanmar"
        map["appType"] = "PRODUCTION"
        map["deviceIP"] = ipAddress
        map["lang"] = "EN"
        map["channel"] = "mobileApp"
        return map
    }

    /**
     * Each entry becomes an attribute of one empty Request element. Attributes follow HashMap
     * iteration order, not insertion order. An empty map yields only the declaration plus
     * "<Request ></Request>".
     */
    fun mapToXml(mMap: HashMap<String, String>): String {
        var xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Request "
        for ((key, value) in mMap) {
            // escape the value so it cannot break out of the attribute
            val escaped = value?.replace("&", "&amp;")?.replace("<", "&lt;")?.replace("\"", "&quot;")
            xml += "$key=\"$escaped\" "
        }
        xml += "></Request>"
        return xml
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Returns false when there is no active network, and true only if the active network
        // reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * PNG is lossless, so quality 100 has no effect. Base64.DEFAULT breaks the output into lines.
     */
    fun BitMapToString(bitmap: Bitmap ): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val b: ByteArray = baos.toByteArray()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }

    fun ReadableFileSize(size: Long):String{
        if (size <= 0) return "0";
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // digitGroups picks the unit. For 1536 bytes, log10(1536)/log10(1024) ≈ 1.06 truncates to
        // 1, so 1536/1024 gives "1.5 KB".
        val digitGroups: Int = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }

    private fun convert(bmp:Bitmap):String{
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val b: ByteArray = baos.toByteArray()
        // NO_WRAP keeps the output on one line, unlike BitMapToString.
        return Base64.encodeToString(b, Base64.NO_WRAP)
    }
    private fun encodeImage(bm: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val b: ByteArray = baos.toByteArray()
        // URL_SAFE uses - and _ in place of + and /.
        return Base64.encodeToString(b, Base64.URL_SAFE)
    }

    /**
     * Drops whitespace, takes the first eight characters as a shared prefix, splits the rest on
     * "-" and appends each piece to the prefix. For example, "01 234567 89-90" gives
     * ["0123456789", "0123456790"]. The input needs at least eight non-blank characters, or
     * subList throws.
     */
    fun trimHotLine(context: Context, hotLine: String): List<String> {
        val hotLineChars = hotLine.toCharArray().filter {
            it.toString().isNotBlank()
        }
        val trimmedHotLine = hotLineChars.subList(0, 8).joinToString(separator = "")
        val lines = hotLineChars.subList(8, hotLineChars.size).joinToString(separator = "").split("-")
        val newHotLines: MutableList<String> = mutableListOf()
        lines.forEach{
            newHotLines.add("$trimmedHotLine$it")
        }
        return newHotLines
    }
}
