package com.mm.easypay.mobilemoney

import com.google.firebase.FirebaseApp

/**
 * Robolectric runs this in place of EasyPayApp (the "Test" prefix). On a device the manifest's
 * FirebaseInitProvider starts Firebase before the Application; Robolectric creates providers only
 * after it, so this does that step first.
 */
class TestEasyPayApp : EasyPayApp() {
    override fun onCreate() {
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
