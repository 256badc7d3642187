package com.mm.easypay.mobilemoney.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Wraps the app's default SharedPreferences and reuses one editor for every write. Failures are
 * swallowed: reads return the default and writes are dropped.
 */
class EasyPayPreferenceManager(mContext: Context) {

    private val prefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(mContext)

    private val prefsEditor: SharedPreferences.Editor = prefs.edit()

    /**
     * This method will check the first time instance of application
     */
    fun isFirstTimeLaunch(): Boolean {
        // Defaults to true, so a fresh install counts as a first launch until false is stored.
        return prefs.getBoolean(IS_FIRST_TIME_LAUNCH, true)
    }

    /**
     * This method will set application first time launch instance
     * @param isFirstTime instance
     */
    fun setFirstTimeLaunch(isFirstTime: Boolean) {
        prefsEditor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime)
        // Written with apply, which is asynchronous; the other setters commit synchronously.
        prefsEditor.apply()
    }

    /**
     * This method will return string value from the preference
     * @param key
     * @param defaultValue
     */
    fun fromPreference(key: String, defaultValue: String): String {
        try {
            // A key stored under another type throws ClassCastException, which is caught so the
            // default is returned.
            return prefs.getString(key, defaultValue)!!
        } catch (e: Exception) {
        }

        return defaultValue
    }

    /**
     * This method will return integer value from the preference
     * @param key
     * @param defaultValue
     */
    fun fromPreference(key: String, defaultValue: Int): Int {
        try {
            return prefs.getInt(key, defaultValue)
        } catch (e: Exception) {
        }
        return defaultValue
    }

    /**
     * This method will return long value from the preference
     * @param key
     * @param defaultValue
     */
    fun fromPreference(key: String, defaultValue: Long): Long {
        try {
            return prefs.getLong(key, defaultValue)
        } catch (e: Exception) {
        }
        return defaultValue
    }

    /**
     * This method will insert string value to the preference
     * @param key
     * @param value
     */
    fun toPreference(key: String, value: String) {
        try {
            prefsEditor.putString(key, value)
            prefsEditor.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * This method will put boolean value to the preference
     * @param key
     * @param value
     */
    fun toPreference(key: String, value: Boolean) {
        try {
            prefsEditor.putBoolean(key, value)
            prefsEditor.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * This method will return boolean value from the preference
     * @param key
     * @param defaultValue
     */
    fun fromPreference(key: String, defaultValue: Boolean): Boolean {
        try {
            return prefs.getBoolean(key, defaultValue)
        } catch (e: Exception) {
        }
        return defaultValue
    }

    /**
     * This method will put integer value to the preference
     * @param key
     * @param value
     */
    fun toPreference(key: String, value: Int) {
        try {
            prefsEditor.putInt(key, value)
            prefsEditor.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * This method will put long value to the preference
     * @param key
     * @param value
     */
    fun toPreference(key: String, value: Long) {
        try {
            prefsEditor.putLong(key, value)
            prefsEditor.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * This method will remove value from the preference
     * @param key
     */
    fun removePreference(key: String) {
        try {
            prefsEditor.remove(key)
            prefsEditor.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * This method will clear all the value from the preference
     */
    fun clear() {
        // Removes every key in the default preferences, including the first-launch flag and the
        // saved language.
        prefsEditor.clear().commit()
    }

    /**
     * This obj will contain constant values.
     */
    companion object {

        private const val PREFS_NAME = "EASY_PAY_PREFS"

        private const val IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch"

    }
}
