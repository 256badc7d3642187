/*
 * Settings screen that shows the current language, lets the user pick Myanmar or English from a
 * dialog, and links to the FAQ page and to logout. The language dialog is built once in onCreate
 * and reused on every tap of the language row. Its radio buttons start checked from the stored
 * "lang" preference. Picking a language saves it through saveLangPreference, closes the dialog and
 * leaves through onBackPressed, which returns to MainActivity.
 */
package com.mm.easypay.mobilemoney.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.RadioButton
import android.widget.RadioGroup

import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager

import java.util.Locale

import kotlinx.android.synthetic.main.activity_general_app_setting.*

import org.mmtextview.components.MMButton
import org.mmtextview.components.MMRadioButton

class GeneralAppSetting : BaseActivity() {
    private lateinit var epSharedPreferences: EasyPayPreferenceManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_app_setting)

        setSupportActionBar(toolbar)
        supportActionBar?.setTitle("")

        toolbarTitle.text = getString(R.string.setting)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        epSharedPreferences = EasyPayPreferenceManager(this)

        // The dialog is built before any listener exists, so the initial check below is set
        // without firing the checked-change listener, which is only attached once the row is
        // tapped.
        val langDialog = Dialog(this)
        langDialog.setContentView(R.layout.language_dialog)
        langDialog.setCancelable(true)

        if(epSharedPreferences.fromPreference("lang", "my") == "my") {
            val radioButton = langDialog.findViewById(R.id.radioMyanmar) as MMRadioButton
            radioButton.isChecked = true
            tvLang.text = radioButton.text
        }else{
            val radioButton = langDialog.findViewById(R.id.radioEnglish) as MMRadioButton
            radioButton.isChecked = true
            tvLang.text = radioButton.text
        }

        // The listeners are reassigned on every tap, and each replaces the previous one. Tapping
        // the button that is already checked changes nothing in the group, so the listener does
        // not fire.
        langLayout.setOnClickListener {
            val langRadioGroup: RadioGroup = langDialog.findViewById(R.id.radioGroup)
            val cancelLangBtn = langDialog.findViewById(R.id.cancelLangBtn) as MMButton
            langRadioGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { _, checkedId ->

                val radio: RadioButton = langDialog.findViewById(checkedId)


                saveLangPreference(radio)

                langDialog.dismiss()

                onBackPressed()
            })

            cancelLangBtn.setOnClickListener{
                langDialog.dismiss()
            }
            langDialog.show()
        }
        tvFAQ.setOnClickListener {
            startActivity(FAQWebViewActivity.newIntent(this))
        }
        tvLogout.setOnClickListener {
            // Finishes this activity and the ones below it with the same affinity before opening
            // login, so back cannot return into the signed-in screens.
            finishAffinity()
            startActivity(LoginActivity.newIntent(this))
        }
    }

    /**
     * Maps the radio id to a code: radioMyanmar gives "my" and any other button gives "en". It
     * then rereads the stored code to set the default Locale, so choosing English stores "en" and
     * sets Locale("en").
     */
    fun saveLangPreference(radio: RadioButton){
        tvLang.text = radio.text.toString()
        if (radio.id == R.id.radioMyanmar) {
            epSharedPreferences.toPreference("lang", "my")
        } else {
            epSharedPreferences.toPreference("lang", "en")
        }
        val locale = Locale(epSharedPreferences.fromPreference("lang", "my"))
        Locale.setDefault(locale)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes this screen and any others above an existing MainActivity in the task.
        // Because super is not called, back never simply finishes this screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
