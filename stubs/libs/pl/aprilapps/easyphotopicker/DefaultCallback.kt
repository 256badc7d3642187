// Stand-in for pl.aprilapps.easyphotopicker (EasyImage, not served by the registries this build uses): receives the result
// of EasyImage.handleActivityResult.
package pl.aprilapps.easyphotopicker

import android.util.Log

/**
 * Lacks the library's onCanceled callback.
 */
abstract class DefaultCallback {

    abstract fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource)

    open fun onImagePickerError(error: Throwable, source: MediaSource) {
        Log.e("EasyImage", "Picking an image from $source failed", error)
    }
}
