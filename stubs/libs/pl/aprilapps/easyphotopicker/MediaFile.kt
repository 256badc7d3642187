// Stand-in for pl.aprilapps.easyphotopicker (EasyImage, not served by the registries this build uses): a picked image,
// as a file in the app's cache directory.
package pl.aprilapps.easyphotopicker

import java.io.File

/**
 * The library's MediaFile also carries the Uri.
 */
class MediaFile(val file: File)
