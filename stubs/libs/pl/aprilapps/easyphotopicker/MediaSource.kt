// Stand-in for pl.aprilapps.easyphotopicker (EasyImage, not served by the registries this build uses): where a picked file came from.
package pl.aprilapps.easyphotopicker

/**
 * The library has more sources, such as DOCUMENTS.
 */
enum class MediaSource { CAMERA_IMAGE, GALLERY }
