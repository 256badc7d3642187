/*
 * Runs the third step of an account upgrade: the user picks a document type and a photo, the photo
 * is uploaded as Base64 text, and a separate button sends the upgrade request. Tapping ivPick asks
 * for camera and storage permissions through Dexter and then opens the EasyImage chooser, and
 * onActivityResult stores the chosen file, its extension and a preview. The document dialog sets
 * selectedDoc and docType, and btnUpload hands the file to ImageUploadAsyncTask, which re-encodes
 * it off the main thread and passes the result to SelfCareViewModel.callUploadImage. Both
 * view-model results come back through observers registered in onCreate, which close the loading
 * dialog and show a ConfirmDialog.
 */
package com.mm.easypay.mobilemoney.activities.upgradeAccount

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.kofigyan.stateprogressbar.StateProgressBar
import com.mm.easypay.mobilemoney.R
import com.mm.easypay.mobilemoney.activities.BaseActivity
import com.mm.easypay.mobilemoney.components.ConfirmDialog
import com.mm.easypay.mobilemoney.components.CustomDialog
import com.mm.easypay.mobilemoney.exception.ErrorHandler
import com.mm.easypay.mobilemoney.utils.AppConstant
import com.mm.easypay.mobilemoney.viewmodels.SelfCareViewModel
import com.squareup.picasso.Picasso

import id.zelory.compressor.Compressor

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_upgrade_account_step_three.*

import org.mmtextview.components.MMProgressDialog

import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class UpgradeAccountStepThreeActivity : BaseActivity()
{
    /**
     * Replaced by a new ConfirmDialog each time an observer receives a result, so the button
     * listeners always dismiss the dialog that is on screen.
     */
    private lateinit var dialog: ConfirmDialog
    /**
     * Shown before the upload and upgrade requests and dismissed only by the two observers when a
     * result or error arrives.
     */
    private lateinit var loading: MMProgressDialog
    private lateinit var easyImage: EasyImage
    private lateinit var upgradeProfileViewModel: SelfCareViewModel
    /**
     * Holds the picked file's path as text, and is used only to take the extension from it.
     */
    private lateinit var actualImageString: String
    /**
     * Set in the same click as docType and the button text, and read by ImageUploadAsyncTask;
     * because it is lateinit, it must be assigned before the task reads it.
     */
    private lateinit var selectedDoc: String
    private lateinit var docType: String
    /**
     * Holds the text after the last dot of the picked path, so "/pics/IMG_1.jpg" gives "jpg".
     */
    private lateinit var imageFileExtension: String
    /**
     * Stays null until the chooser returns a file, and btnUpload refuses to upload while it is
     * null.
     */
    var actualImageFile: File ?= null
    /**
     * Holds the index that is pre-checked when the document dialog opens; it starts at 0, so the
     * first item shows as checked before anything has been chosen.
     */
    private var checkDoc : Int = 0

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_account_step_three)

        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Creates the loading dialog once and reuses it for every request in this screen.
        loading = CustomDialog().loadingDialog(this,"","Loading...")
        upgradeProfileViewModel = ViewModelProviders.of(this).get(SelfCareViewModel::class.java)

        // Sets up the chooser for a single image from either the camera or the gallery, without
        // copying camera shots into the public gallery.
        easyImage = EasyImage.Builder(applicationContext)
            .setChooserTitle("Pick Image")
            .setCopyImagesToPublicGalleryFolder(false)
            .setChooserType(ChooserType.CAMERA_AND_GALLERY)
            .allowMultiple(false)
            .build()

        // Registers the observers before any button can start a request, so no result arrives with
        // nothing listening.
        observeImageUpload()

        observeAccountUpgrade()

        ivPick.setOnClickListener {

            Dexter.withActivity(this)
                .withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(object : MultiplePermissionsListener{
                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>,
                        token: PermissionToken
                    ) {
                        // Goes straight on with the system permission prompt instead of showing a
                        // custom rationale first.
                        token.continuePermissionRequest()
                    }

                    override fun onPermissionsChecked(report: MultiplePermissionsReport)
                    {
                        // The two checks are independent: the chooser opens only when every
                        // permission is granted, and a permanent denial sends the user toward the
                        // settings dialog instead.
                        if (report.areAllPermissionsGranted()){

                            easyImage.openChooser(this@UpgradeAccountStepThreeActivity)

                        }

                        if (report.isAnyPermissionPermanentlyDenied){

                            showSettingsDialog()
                        }
                    }

                }).withErrorListener(object : PermissionRequestErrorListener{
                    override fun onError(error: DexterError?) {
                        // Only reports that the permission request failed; the chooser does not
                        // open in this case.
                        Toast.makeText(applicationContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
                    }

                }).onSameThread().check()
        }

        btnSelectDocumentType.setOnClickListener {

            // The dialog index matches positions in this resource array, and the array text
            // becomes the visible label.
            val item = resources.getStringArray(R.array.documentType)

            AlertDialog.Builder(this)
                .setTitle("Select Document Type")
                .setSingleChoiceItems(item,checkDoc,DialogInterface.OnClickListener{ dialog, which ->
                    dialog.dismiss()
                        // Remembers the choice so that reopening the dialog highlights it.
                        checkDoc = which
                        // Maps the position to a fixed code: 0 gives "DOC1", 1 gives "DOC2", and
                        // any later position gives "DOC3".
                        docType = when (which)
                        {
                            0 -> {
                                "DOC1"
                            }
                            1 -> {
                                "DOC2"
                            }
                            else -> {
                                "DOC3"
                            }
                        }
                        selectedDoc = item[which]
                        btnSelectDocumentType.text = selectedDoc
                }).show()
        }

        btnUpload.setOnClickListener {

            val animShake = AnimationUtils.loadAnimation(this.applicationContext, R.anim.shake)
            // Checks the document type first and the image second, shaking the field that is
            // missing; an upload starts only when both are present.
            if (btnSelectDocumentType.text.isEmpty())
            {
                btnSelectDocumentType.startAnimation(animShake)
                Toast.makeText(this,"Please select document name",Toast.LENGTH_LONG).show()
            }
            else if  (actualImageFile != null)
            {

                loading.show()
                // The task builds the Base64 text and sends it; loading is hidden again by
                // observeImageUpload.
                ImageUploadAsyncTask(this).execute(actualImageFile)
            }
            else
            {
                ivUpload.startAnimation(animShake)
                Toast.makeText(this,"Please select image first",Toast.LENGTH_LONG).show()
            }
        }
        btnUpgrade.setOnClickListener {

            loading.show()
            // Sends the upgrade request with no data from this screen; the result comes back
            // through observeAccountUpgrade.
            upgradeProfileViewModel.accountUpgrade()

        }

    }

    /**
     * Makes the toolbar up arrow act like the back button, so it uses the same no-animation exit.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Shown when a permission has been permanently denied, because the system will no longer
     * prompt for it and it can only be granted in app settings.
     */
    fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS") { dialog, which ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }
        builder.show()
    }
    // navigating user to app settings
    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // The result returns to onActivityResult under SETTING_REQUEST, which reopens the chooser.
        startActivityForResult(intent, AppConstant.SETTING_REQUEST)
    }

    private  fun observeAccountUpgrade()
    {
        // The observer is tied to this activity's lifecycle. A non-null data means the server
        // answered, and a null data means the request failed and an error is expected.
        upgradeProfileViewModel.accountUpgrade!!.observe(this, Observer { it->

            val response = it.data

            if (response != null)
            {
                dialog = ConfirmDialog(this)
                loading.dismiss()
                // "00" means success and shows the server's message, while "1212" shows an
                // "Already Login" prompt whose OK button calls alreadyLogin.
                if (response.responseCode.equals("00")){

                    dialog.setText("OK","no",response.responseMessage.toString(),false)
                    dialog.setPositiveButton(View.OnClickListener {
                        dialog.dismiss() })
                    dialog.show()

                }
                else
                {
                    if (response.responseCode.equals("1212"))
                    {
                        dialog.setText("Ok","Cancel","Already Login",false)
                        dialog.setPositiveButton(View.OnClickListener {

                            dialog.dismiss()
                            alreadyLogin()
                        })
                        dialog.show()
                    }
                    else
                    {
                        dialog.setText("OK","no",response.responseMessage.toString(),false)
                        dialog.setPositiveButton(View.OnClickListener {
                            dialog.dismiss() })
                        dialog.show()
                    }

                }
            }
            else
            {
                dialog = ConfirmDialog(this)
                loading.dismiss()

                // Turns the failure into readable text with ErrorHandler.
                val errorMessage = it.error?.let { error -> ErrorHandler(this).getErrorMessage(error) }

                dialog.setText("OK","",errorMessage.toString(),false)

                dialog.setPositiveButton(View.OnClickListener {
                    dialog.dismiss() })
                dialog.show()
            }

        })
    }

    private  fun observeImageUpload()
    {
        // Handles the upload result with the same branches and response codes as
        // observeAccountUpgrade.
        upgradeProfileViewModel.uploadImageSuccess!!.observe(this, Observer { it->

            val response = it.data

             if (response != null)
              {
                  dialog = ConfirmDialog(this)
                  loading.dismiss()
                 if (response.responseCode.equals("00")){

                     dialog.setText("OK","no",response.responseMessage.toString(),false)
                     dialog.setPositiveButton(View.OnClickListener {
                         dialog.dismiss() })
                     dialog.show()

                 }
                 else
                 {
                     if (response.responseCode.equals("1212"))
                     {
                         dialog.setText("Ok","Cancel","Already Login",false)
                         dialog.setPositiveButton(View.OnClickListener {

                             dialog.dismiss()
                             alreadyLogin()
                         })
                         dialog.show()
                     }
                     else
                     {
                         dialog.setText("OK","no",response.responseMessage.toString(),false)
                         dialog.setPositiveButton(View.OnClickListener {
                             dialog.dismiss() })
                         dialog.show()
                     }

                 }
              }
              else
              {
                 dialog = ConfirmDialog(this)
                 loading.dismiss()

                  val errorMessage = it.error?.let { error -> ErrorHandler(this).getErrorMessage(error) }

                  dialog.setText("OK","",errorMessage.toString(),false)

                  dialog.setPositiveButton(View.OnClickListener {
                      dialog.dismiss() })
                  dialog.show()
              }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 101 is the app settings screen opened from openSettings, so returning from
        // it opens the image chooser again (the settings screen always returns RESULT_CANCELED).
        if (requestCode == AppConstant.SETTING_REQUEST)
        {
            easyImage.openChooser(this)
        }
        // Runs for every request code, including the settings return just above; EasyImage itself
        // decides whether the result belongs to its chooser.
        easyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback()
        {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource)
            {


                // With allowMultiple(false) only one file is expected, but if several arrive, the
                // last one replaces the earlier ones.
                for (mediaFile in imageFiles)
                {
                    actualImageFile = mediaFile.file
                    actualImageString = actualImageFile.toString()
                    // If the path has no dot, lastIndexOf returns -1, the start index becomes 0,
                    // and the whole path is used.
                    imageFileExtension = actualImageString.substring(actualImageString.lastIndexOf(".")+1)
                    // Shows the picked image in ivUpload, or the upload placeholder if it cannot
                    // be loaded.
                    Picasso.get().load(mediaFile.file).error(R.drawable.ic_image_upload).into(ivUpload)
                }

            }
        })
    }

    /**
     * Calling overridePendingTransition(0,0) around the back press turns off the window transition
     * animation.
     */
    override fun onBackPressed() {
        overridePendingTransition(0,0)
        super.onBackPressed()
        overridePendingTransition(0,0)
    }

    /**
     * Declared as a nested class rather than an inner one, so it has no hidden reference to the
     * activity and reaches it only through the WeakReference.
     */
    class ImageUploadAsyncTask(context: UpgradeAccountStepThreeActivity) : AsyncTask<File, Void, String>()
    {

        private val activityReference: WeakReference<UpgradeAccountStepThreeActivity> = WeakReference(context)

        /**
         * Only params[0] is used. The file is compressed to JPEG at quality 50 into a new file,
         * decoded back into a Bitmap, written again as JPEG at quality 100 into memory, and
         * returned as Base64.
         */
        override fun doInBackground(vararg params: File):String
        {

            val activity = activityReference.get()
            //here we compress image with compressor third party library
            val compressedImageFile = Compressor(activity).setQuality(50).setCompressFormat(Bitmap.CompressFormat.JPEG).compressToFile(params[0])
            val filePath = compressedImageFile.absolutePath
            val compressedFile = File(filePath)
            var inputStreamReader: FileInputStream? = null
            try {
                inputStreamReader = FileInputStream(compressedFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            // Decodes the compressed file into a Bitmap so it can be written into an in-memory
            // byte buffer.
            val bm = BitmapFactory.decodeStream(inputStreamReader)
            inputStreamReader?.close()
            //here we convert bitmap to base 64
           //Compression code
            val baos = ByteArrayOutputStream()

            // At quality 100 this second pass adds no further loss beyond the quality-50 step
            // above.
            bm.compress(Bitmap.CompressFormat.JPEG, 100 , baos)

            val byteArrayImage = baos.toByteArray()

            // NO_WRAP leaves out line breaks, so the image comes back as one continuous string.
            return Base64.encodeToString(byteArrayImage, Base64.NO_WRAP)
        }

        /**
         * Runs on the main thread, so it can read the activity's fields and call the view model
         * directly.
         */
        override fun onPostExecute(result: String?)
        {
            Log.e("result",result)

            if (result != null)
            {
                // the activity may already be gone when the upload finishes
                val activity = activityReference.get() ?: return
                // Passes the extension, the shown document name, the document code and the Base64
                // image, in that order.
                activity.upgradeProfileViewModel.callUploadImage(
                    activity.imageFileExtension,activity.selectedDoc,
                    activity.docType,result
                )
            }
        }
    }
}
