/*
 * Shared values: app folder name, storage permission request code, GIF quality levels.
 */
package windy.codebase.config

object Const {
    const val FOLDER_NAME = "GIFMaker"
    const val REQUEST_WRITE_STORAGE = 112
    const val LOW_QUALITY = 0
    const val HIGH_QUALITY = 1
}
