/*
 * Runs the app's launch sequence. On create it subscribes to a messaging topic, lays the layout
 * out behind a transparent status bar, reads the installed version code, registers a
 * download-complete receiver and then asks for location permission. The coordinates, or blanks
 * when none are available, go into preferences, and a device key is created once. After a fixed
 * delay the second logo is shown and configuration is requested. The observed configuration sets
 * cashback figures and preference keys, then either opens login or offers an update by store link
 * or by a direct download, whose completion broadcast opens the installer.
 */
package com.mm.easypay.mobilemoney.activities

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.messaging.FirebaseMessaging
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.datas.ConfigurationVO
import com.mm.easypay.mobilemoney.datas.EasyPayModel
import com.mm.easypay.mobilemoney.networks.ApiResponse
import com.mm.easypay.mobilemoney.utils.EasyPayPreferenceManager
import com.mm.easypay.mobilemoney.viewmodels.LoginViewModel

import java.io.File
import java.util.Date

import org.mmtextview.components.MMProgressDialog

import com.mm.easypay.mobilemoney.exception.ErrorHandler

/**
 * Implements LocationListener, but the class never registers for location updates; getLocation
 * calls onLocationChanged directly with the last known fix.
 */
class SplashActivity : AppCompatActivity(), LocationListener {
    /**
     * Created in onCreate and replaced in beginDownload with a download message; the completion
     * receiver dismisses whichever instance the field holds at that moment.
     */
    private lateinit var loadingDialog: MMProgressDialog
    lateinit var viewModel: LoginViewModel
    /**
     * Wait of 2000 ms that goToMainScreen applies before the logo swap and the configuration
     * request.
     */
    private val SPLASH_DELAY: Long = 2000 //in millisecond (time of splash show)
    private lateinit var preferenceManager: EasyPayPreferenceManager
    /**
     * Set only by the observer, and only when the server returns a non-empty list;
     * setUpConfiguration reads it.
     */
    private var configurationList: List<ConfigurationVO> = emptyList()
    /**
     * Stays 1 unless an APP_VERSION item overrides it. For example, installed versionCode 5 and
     * APP_VERSION "6" give 5 < 6, so the update dialog appears.
     */
    private var latestVersion: Int = 1
    /**
     * Taken from versionCode in onCreate; stays 1 if the package lookup fails.
     */
    private var appVersion: Int = 1
    /**
     * Empty unless the configuration has an ANDROID_APP_STORE_URL item with a non-null value.
     */
    private var appStoreUrl: String = ""
    private lateinit var dialog: ConfirmDialog
    var tm: TelephonyManager? = null
    /**
     * The downloaded package is written directly under the root of external storage, named by
     * fileName.
     */
    private var destination: String =
        Environment.getExternalStorageDirectory().toString() + "/" //storage path
    private lateinit var file: File //downloaded apk file
    var fileName: String = "easypay.apk"
    /**
     * Id returned by enqueue; the receiver filters its query by it. It stays 0 until a download is
     * enqueued.
     */
    private var downloadID: Long = 0//download id
    private lateinit var downloadManager: DownloadManager
    private lateinit var locationManager: LocationManager
    /**
     * Set to true when Direct Download is chosen and cleared by the completion broadcast.
     */
    private var isDownloading: Boolean = false//check download is progressing or not
    /**
     * Once true, later denials of request code 1 do nothing, so the blank-location fallback and
     * navigation run at most once.
     */
    var isfirstDeny = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every launch, before the layout is set.
        FirebaseMessaging.getInstance().subscribeToTopic("allUser")
        setContentView(R.layout.activity_splash)

        val window: Window = this.window
        // These flag changes let the splash content draw under the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decor = this.window.decorView
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // statusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }

        // Created here but not shown; beginDownload replaces it before showing.
        loadingDialog = CustomDialog().loadingDialogNoMessage(this, "Loading, please wait...")

        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        tm = baseContext.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        preferenceManager = EasyPayPreferenceManager(this)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Must stay paired with the unregisterReceiver in onDestroy. Unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        registerReceiver(
            onDownloadComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )

        // If the package lookup throws NameNotFoundException, it is ignored and appVersion keeps
        // its default of 1.
        try {
            val pInfo: PackageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            val version = pInfo.versionName
            appVersion = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }

        // Attaches the configuration observer before the permission chain, which eventually calls
        // callConfiguration, so the response has a listener.
        observeResponse()
        // Starts the chain: permission, then location, then device key, then the delayed logo and
        // configuration.
        getPermission()
    }

    /**
     * Requests both location permissions under request code 1 only when neither is granted. If
     * either one is granted, it reads the location at once. The request result is handled in
     * onRequestPermissionsResult.
     */
    private fun getPermission() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 1 is the value onRequestPermissionsResult uses to route this answer.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 1
            )
        } else {
            getLocation()
        }

    }

    /**
     * Starts the download at once when storage write is allowed, returning true. Otherwise it
     * requests the permission under code 11 and returns false, and the download then starts from
     * onRequestPermissionsResult. Below API 23 the permission is granted at install time.
     */
    private fun haveStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                Log.e("Permission error", "You have permission")
                beginDownload()
                true
            } else {
                Log.e("Permission error", "You have asked for permission")
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    11
                )
                false
            }
        } else { //you dont need to worry about these stuff below api level 23
            Log.e("Permission error", "You already have the permission")
            beginDownload()
            true
        }
    }

    /**
     * Uses the network provider when it is enabled, otherwise GPS. A null last-known location is
     * handled by the catch in onLocationChanged. With both providers off, the coordinates are
     * stored blank and the flow continues.
     */
    private fun getLocation() {
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (gpsEnabled || networkEnabled) {
            val location: Location? = locationManager.getLastKnownLocation(
                if (networkEnabled) LocationManager.NETWORK_PROVIDER else LocationManager.GPS_PROVIDER)
            onLocationChanged(location)
        } else {
            preferenceManager.toPreference("latitude", "")
            preferenceManager.toPreference("longitude", "")
            getUniqueDeviceKey()
        }
    }

    /**
     * Stores the current time in epoch milliseconds as the device key, but only while the stored
     * value is empty. Both branches continue to goToMainScreen, so navigation never depends on the
     * key.
     */
    private fun getUniqueDeviceKey() {
        if (preferenceManager.fromPreference(
                "uniqueDeviceKey",
                ""
            ) == ""
        ) {
            val timeStamp = Date().time
            preferenceManager.toPreference("uniqueDeviceKey", timeStamp.toString())
            goToMainScreen()
        } else {
            goToMainScreen()
        }
    }

    private fun getConfiguration() {
        // The result arrives asynchronously through the LiveData observed in observeResponse.
        viewModel.callConfiguration()
    }

    private fun observeResponse() {
        // The LiveData getter is asserted non-null. A null or empty data list goes straight to
        // login, skipping cashback setup and the version check.
        viewModel.getConfiguration()!!.observe(this, Observer {
            if (it.data != null) {
                if (it.data!!.isNotEmpty()) {
                    // The elvis fallback cannot take effect here, because data was already checked
                    // for null.
                    configurationList = it.data ?: emptyList()
                    setUpConfiguration()
                } else {
                    startActivity(LoginActivity.newIntent(this))
                    finish()
                }
            } else {
                startActivity(LoginActivity.newIntent(this))
                finish()
            }
        })
    }

    fun getErrorMessage(throwable: Throwable): String {
        // A new ErrorHandler is built for this activity on each call.
        return ErrorHandler(this).getErrorMessage(throwable)
    }

    /**
     * Walks every item. Items whose subGroup is "cashback" set static cashback rates on
     * EasyPayModel, chosen by type (customer or agent/merchant) and by operator name. All other
     * items are matched by name alone. The false argument makes every comparison case-sensitive,
     * and unmatched names are ignored.
     */
    private fun setUpConfiguration() {
        for (item in configurationList) {
            if (item.subGroup.equals("cashback", false)) {
                if (item.type.equals("customer", false)) {
                    if (item.name.equals("OOREDOO", false)) {
                        EasyPayModel.userOoredooCashBack = item.value?.toDouble() ?: 0.0
                    } else if (item.name.equals("MECTEL", false)) {
                        EasyPayModel.userMECCashBack = item.value?.toDouble() ?: 0.0
                    } else if (item.name.equals("TELENOR", false)) {
                        EasyPayModel.userTelenorCashBack = item.value?.toDouble() ?: 0.0
                    } else if (item.name.equals("MPT", false)) {
                        EasyPayModel.userMPTCashBack = item.value?.toDouble() ?: 0.0
                    } else if (item.name.equals("MYTEL", false)) {
                        EasyPayModel.userMyTelCashBack = item.value?.toDouble() ?: 0.0
                    }
                } else if (item.type.equals("agent/merchant", false)) {
                    if (item.name.equals("OOREDOO", false)) {
                        EasyPayModel.agentOoredooCashBack = item.value?.toDouble() ?: 0.0
                    } else if (item.name.equals("MECTEL", false)) {
                        EasyPayModel.agentMECCashBack = item.value?.toDouble() ?: 0.0
                    } else if (item.name.equals("TELENOR", false)) {
                        EasyPayModel.agentTelenorCashBack = item.value?.toDouble() ?: 0.0
                    } else if (item.name.equals("MPT", false)) {
                        EasyPayModel.agentMPTCashBack = item.value?.toDouble() ?: 0.0
                    } else if (item.name.equals("MYTEL", false)) {
                        EasyPayModel.agentMyTelCashBack = item.value?.toDouble() ?: 0.0
                    }
                }
            } else {
                // Non-cashback items with operator names are stored in preferences under the same
                // name. They are told apart from the cashback rates above only by subGroup.
                if (item.name.equals("APP_VERSION", false)) {
                    // parseInt throws on a null or non-numeric value; for example, "6" gives 6.
                    latestVersion = Integer.parseInt(item.value)
                } else if (item.name.equals("APP_DIRECT_DWL_LINK", false)) {
                    // This key requires a non-null value because of the assertion. beginDownload
                    // later reads it back as the download URL.
                    preferenceManager.toPreference(
                        "APP_DIRECT_DWL_LINK",
                        item.value!!
                    )
                } else if (item.name.equals("ANDROID_APP_STORE_URL", false)) {
                    appStoreUrl = item.value ?: ""
                } else if (item.name.equals("TELENOR_DENOMINATION", false)) {
                    // Null values are skipped, so any value stored on an earlier launch stays in
                    // place.
                    item.value?.let {
                        preferenceManager.toPreference(
                            "TELENOR_DENOMINATION",
                            it
                        )
                    }
                } else if (item.name.equals("OOREDOO_DENOMINATION", false)) {
                    item.value?.let {
                        preferenceManager.toPreference(
                            "OOREDOO_DENOMINATION",
                            it
                        )
                    }
                } else if (item.name.equals("MYTEL_DENOMINATION", false)) {
                    item.value?.let {
                        preferenceManager.toPreference(
                            "MYTEL_DENOMINATION",
                            it
                        )
                    }
                } else if (item.name.equals("MPT_DENOMINATION", false)) {
                    item.value?.let {
                        preferenceManager.toPreference(
                            "MPT_DENOMINATION",
                            it
                        )
                    }
                } else if (item.name.equals("MEC_DENOMINATION", false)) {
                    item.value?.let {
                        preferenceManager.toPreference(
                            "MEC_DENOMINATION",
                            it
                        )
                    }
                } else if (item.name.equals("MECTEL", false)) {
                    item.value?.let { preferenceManager.toPreference("MECTEL", it) }
                } else if (item.name.equals("MPT", false)) {
                    item.value?.let { preferenceManager.toPreference("MPT", it) }
                } else if (item.name.equals("TELENOR", false)) {
                    item.value?.let { preferenceManager.toPreference("TELENOR", it) }
                } else if (item.name.equals("OOREDOO", false)) {
                    item.value?.let {
                        preferenceManager.toPreference(
                            "OOREDOO",
                            it
                        )
                    }
                } else if (item.name.equals("MYTEL", false)) {
                    item.value?.let { preferenceManager.toPreference("MYTEL", it) }
                } else if (item.name.equals("HOTLINE", false)) {
                    item.value?.let { preferenceManager.toPreference("HOTLINE", it) }
                }
            }
        }
        // Runs only after every item has been applied.
        EasyPayModel.setUpRegex()
        // The update offer appears only when the server version is strictly higher; equal or lower
        // versions go straight to login.
        if (appVersion < latestVersion) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("New version of Android app is available!")
            builder.setMessage("Please update the EasyPay app from Google Play Store or direct download.")
            // Positive Button
            builder.setPositiveButton("Google Play Store",
                DialogInterface.OnClickListener { dialog, _ ->
                    try {
                        // If no installed app handles the URL, the resulting
                        // ActivityNotFoundException shows a toast. Either way the dialog closes
                        // and the splash screen stays open.
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(appStoreUrl)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            this,
                            "Google services is missing in this device. Please click the Direct Download button to update.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // This button does not navigate, so the user stays on the splash screen after
                    // choosing it.
                    dialog.dismiss()
                })
            // Negative Button
            builder.setNegativeButton("Direct Download",
                DialogInterface.OnClickListener { dialog, _ ->
                    isDownloading = true
                    // Either starts the download now or waits for the storage permission result
                    // under code 11.
                    haveStoragePermission()
                    dialog.dismiss()
                })
            // Neutral Button
            builder.setNeutralButton("Close",
                DialogInterface.OnClickListener { _, _ ->
                    startActivity(LoginActivity.newIntent(this))
                    // Close skips the update and continues to login, like the no-update path.
                    finish()
                })
            val alertDialog = builder.create()
            alertDialog.show()
        } else {
            startActivity(LoginActivity.newIntent(this))
            finish()
        }
    }

    /**
     * Deletes any earlier copy at the same path before enqueueing. The URL comes from the
     * APP_DIRECT_DWL_LINK preference written in setUpConfiguration, defaulting to an empty string.
     */
    private fun beginDownload() {
        file = File(destination, fileName)
        if (file.exists()) {
            file.delete()
        }
        val url = preferenceManager.fromPreference("APP_DIRECT_DWL_LINK", "")
        //create download request
        val request = DownloadManager.Request(Uri.parse(url)).setTitle("Downloading the EasyPay app")
            .setDescription("Downloading the new version of EasyPay app.")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationUri(Uri.fromFile(file)).setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
        // The id is kept so the completion receiver can find this download among all broadcasts.
        downloadID = downloadManager.enqueue(request)//enqueue download and save into downloadID
        // Overwrites the field so the receiver dismisses this download dialog.
        loadingDialog =
            CustomDialog().loadingDialogNoMessage(
                this,
                "Downloading the new version of EasyPay app ..."
            )
        loadingDialog.show()
    }

    private fun goToMainScreen() {
        // Posts to the main thread, so the view change and configuration request happen
        // SPLASH_DELAY ms after location handling finishes.
        Handler().postDelayed({
            showEasyPayLogo()
        }, SPLASH_DELAY)
    }

    /**
     * Hides the first image and shows the second, then requests configuration. The server call
     * therefore starts only after the splash delay.
     */
    private fun showEasyPayLogo() {
        val imgM = findViewById(R.id.imageViewMMM) as ImageView
        imgM.visibility = View.GONE
        val imgEP = findViewById(R.id.imageViewEP) as ImageView
        imgEP.visibility = View.VISIBLE

        getConfiguration()
    }

    /**
     * This is the receiver which will be called by system once download of the file is completed
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        // Receives every ACTION_DOWNLOAD_COMPLETE broadcast in the system. The action check and
        // the query filtered by downloadID pick out this download.
        override fun onReceive(context: Context, intent: Intent) {
            //check if the broadcast message is for our enqueued download
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                // Clears the flag and dismisses the dialog before the status is known, so a failed
                // download also ends the progress display.
                isDownloading = false//when download complete, change value to false//hide progressing dialog
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss()
                }
                val query = DownloadManager.Query()
                query.setFilterById(downloadID)
                val c: Cursor = downloadManager.query(query)
                // An empty cursor, meaning the id is unknown, skips straight to close.
                if (c.moveToFirst()) {
                    val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        //get status file path
                        val filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        // if status file path is not null execute open file
                        if (filePath != null) {
                            // The local URI has the file scheme, so its path is a filesystem path.
                            val filesPath = Uri.parse(filePath)
                            val apkFile = File(filesPath.path!!)
                            val intent = Intent(Intent.ACTION_VIEW)
                            val mimeType: String =
                                downloadManager.getMimeTypeForDownloadedFile(downloadID)
                            // The authority packageName plus ".provider" must match a declared
                            // FileProvider whose paths cover this file. Otherwise getUriForFile
                            // throws IllegalArgumentException.
                            val contentUri: Uri = FileProvider.getUriForFile(
                                context,
                                context.packageName + ".provider",
                                apkFile
                            )
                            intent.setDataAndType(contentUri, mimeType)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            // The read grant lets the activity handling this intent open the
                            // content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivity(intent)
                            // The splash screen closes only when an installer intent was started;
                            // failed downloads leave it open.
                            finish()
                        }
                    }
                }
                // Reached on every path through the query, including an empty cursor and an
                // unsuccessful status.
                c.close()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Code 1 is the location request from getPermission; code 11 is the storage request from
        // haveStoragePermission.
        if (requestCode == 1) {
            // Only the first result, fine location, is checked; a coarse-only grant counts as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation()
            } else {
                // The first denial stores blank coordinates and continues the launch flow.
                if (!isfirstDeny) {
                    preferenceManager.toPreference("latitude", "")
                    preferenceManager.toPreference("longitude", "")
                    getUniqueDeviceKey()
                    isfirstDeny = true
                }
            }
        } else if (requestCode == 11) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                beginDownload()
            } else {
                // A new dialog is built on each denial. OK calls haveStoragePermission again,
                // which re-requests the permission.
                dialog = ConfirmDialog(this)
                dialog.setText(
                    "Ok", "Cancel",
                    "You Need to Allow Permission to Download Update App.", false
                )
                dialog.setPositiveButton(View.OnClickListener {
                    haveStoragePermission()
                    dialog.dismiss()
                })
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
        }
    }

    /**
     * A null location throws inside the try and is caught, storing blank coordinates. For example,
     * latitude 16.8 is stored as "16.8". In every case the flow continues to getUniqueDeviceKey.
     */
    override fun onLocationChanged(location: Location?) {
        try {
            var lat = location!!.latitude
            var lon = location.longitude

            preferenceManager.toPreference("latitude", "$lat")
            preferenceManager.toPreference("longitude", "$lon")

        } catch (ex: Exception) {
            preferenceManager.toPreference("latitude", "")
            preferenceManager.toPreference("longitude", "")
        }
        getUniqueDeviceKey()
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        TODO("not implemented")
    }

    override fun onProviderEnabled(provider: String?) {
        TODO("not implemented")
    }

    override fun onProviderDisabled(provider: String?) {
        TODO("not implemented")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate.
        unregisterReceiver(onDownloadComplete)//unregister the broadcast receiver
    }
}
