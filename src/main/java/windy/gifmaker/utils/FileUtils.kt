package windy.gifmaker.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import java.io.File

import windy.codebase.config.Const

/** Files of the app folder, external storage + Const.FOLDER_NAME. */
object FileUtils {

    /** Makes the folder when write permission is granted, else asks for it with Const.REQUEST_WRITE_STORAGE. */
    fun createFolder(activity: Activity, name: String) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File(Environment.getExternalStorageDirectory(), name).mkdirs()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Const.REQUEST_WRITE_STORAGE)
        }
    }

    fun getFullPath(name: String): String =
            Environment.getExternalStorageDirectory().toString() + "/" + Const.FOLDER_NAME + "/" + name

    fun fileIsExist(name: String): Boolean = File(getFullPath(name)).exists()
}
