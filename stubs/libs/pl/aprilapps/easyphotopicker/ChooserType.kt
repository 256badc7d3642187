// Stand-in for pl.aprilapps.easyphotopicker (EasyImage, not served by the registries this build uses): what the chooser offers.
package pl.aprilapps.easyphotopicker

/**
 * The library also has CAMERA_AND_DOCUMENTS.
 */
enum class ChooserType { CAMERA_AND_GALLERY }
