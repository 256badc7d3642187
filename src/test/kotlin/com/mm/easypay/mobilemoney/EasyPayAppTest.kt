package com.mm.easypay.mobilemoney

import android.preference.PreferenceManager
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EasyPayAppTest {

    @Test
    fun appStartsWithoutServerAndModelFollowsStoredLanguage() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is EasyPayApp)
        assertNotNull(EasyPayModel.getInstance())
        assertEquals("MM", EasyPayModel.lang)

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lang", "en").commit()
        app.onCreate()
        assertEquals("EN", EasyPayModel.lang)
    }
}
