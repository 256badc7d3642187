// Stand-in for pl.aprilapps.easyphotopicker (EasyImage, not served by the registries this build uses): opens a chooser
// between the camera and the gallery, and hands back the picked image as a file in the app's cache
// directory. The camera writes through the FileProvider "<packageName>.provider", whose paths must
// include <cache-path path="EasyImage/"/>.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

class EasyImage private constructor(private val context: Context, private val chooserTitle: String) {

    private var cameraFile: File? = null
    private var cameraUri: Uri? = null

    fun openChooser(activity: Activity) {
        val file = newFile("jpg")
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        cameraFile = file
        cameraUri = uri
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        camera.clipData = ClipData.newRawUri(null, uri)
        val gallery = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
        val chooser = Intent.createChooser(gallery, chooserTitle)
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        activity.startActivityForResult(chooser, REQUEST_CODE)
    }

    /** Ignores results of other requests; on a cancelled pick it only drops the unused camera file. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callback: DefaultCallback) {
        if (requestCode != REQUEST_CODE) return
        val picked = data?.data
        val source = if (picked != null && picked != cameraUri) MediaSource.GALLERY else MediaSource.CAMERA_IMAGE
        val photo = cameraFile
        cameraFile = null
        cameraUri = null
        // A cancel calls no callback here, while the library calls onCanceled.
        if (resultCode != Activity.RESULT_OK) {
            photo?.delete()
            return
        }
        try {
            val file = if (source == MediaSource.GALLERY) {
                photo?.delete()
                copyToCache(activity, picked!!)
            } else {
                photo?.takeIf { it.length() > 0 } ?: throw IOException("The camera returned no image")
            }
            callback.onMediaFilesPicked(arrayOf(MediaFile(file)), source)
        } catch (e: IOException) {
            callback.onImagePickerError(e, source)
        }
    }

    private fun copyToCache(activity: Activity, uri: Uri): File {
        val resolver = activity.contentResolver
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "jpg"
        val file = newFile(extension)
        val input = resolver.openInputStream(uri) ?: throw IOException("Cannot read $uri")
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        return file
    }

    private fun newFile(extension: String): File {
        val directory = File(context.cacheDir, "EasyImage")
        if (!directory.isDirectory && !directory.mkdirs()) throw IOException("Cannot create $directory")
        return File(directory, "IMG_${System.currentTimeMillis()}.$extension")
    }

    /**
     * The stand-in always offers camera and gallery, hands back a single image and copies nothing to
     * the public gallery, which is what the app asks for; the last three setters ignore their argument.
     */
    @Suppress("UNUSED_PARAMETER")
    class Builder(private val context: Context) {
        private var chooserTitle = ""

        fun setChooserTitle(title: String): Builder = apply { chooserTitle = title }
        fun setCopyImagesToPublicGalleryFolder(copy: Boolean): Builder = this
        fun setChooserType(type: ChooserType): Builder = this
        fun allowMultiple(allow: Boolean): Builder = this
        fun build(): EasyImage = EasyImage(context, chooserTitle)
    }

    private companion object {
        const val REQUEST_CODE = 7459
    }
}
