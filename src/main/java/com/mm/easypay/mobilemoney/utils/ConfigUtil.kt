/*
 * Stores the chosen language code in shared preferences and applies it to the process default
 * Locale and to this context's Resources. setLang only saves the code. The UI changes only through
 * updateLangConfig. setUpLangConfig applies the saved code, or Myanmar when none is saved.
 */
package com.mm.easypay.mobilemoney.utils

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

class ConfigUtil(context: Context) {

    private val prefs = EasyPayPreferenceManager(context)
    private val resources = context.resources

    fun getLang() : String {
        return prefs.fromPreference(AppConstant.LANG_PREFS_KEY, AppConstant.LANG_DEFAULT)
    }

    fun setLang(lang: String) {
        prefs.toPreference(AppConstant.LANG_PREFS_KEY, lang)
    }

    fun updateLangConfig(lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)

        val config = Configuration()
        config.locale = locale

        resources.updateConfiguration(config, resources.displayMetrics)
    }

    fun setUpLangConfig() {
        val lang = getLang()
        updateLangConfig(lang)
    }
}
