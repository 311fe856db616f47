/*
 * Resolves named storage directories, under Android/data/<package> on mounted external storage and
 * otherwise under the app cache directory, and creates them on first use. getDir returns null when
 * a directory cannot be created, so AUDIO_SAVE_DIR and DOWNLOAD_APK_DIR can be null.
 */
package com.torvovex.secretplanetandroid.download

import android.os.Environment
import com.torvovex.secretplanetandroid.MyApplication
import java.io.File

object ChatFileUtils {
    /**
     * Must stay declared above AUDIO_SAVE_DIR and DOWNLOAD_APK_DIR, because object properties
     * initialize in order and getDir reads ROOT_DIR.
     */
    val ROOT_DIR = "Android/data/" + MyApplication.context.packageName
    val AUDIO_SAVE_DIR = getDir("audio")
    val DOWNLOAD_APK_DIR = getDir("download")

    val isSDCardAvailable: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    fun getDir(name: String): String? {
        val sb = StringBuilder()
        if (isSDCardAvailable) {
            sb.append(getExternalStoragePath())
        } else {
            sb.append(getCachePath())
        }
        // For example, getDir("audio") with storage mounted yields <external
        // root>/Android/data/<package>/audio/, ending in a separator so a file name can be
        // appended directly.
        sb.append(name).append(File.separator)
        val dirPath = sb.toString()
        return if (!createDirs(dirPath)) null else dirPath
    }

    fun getExternalStoragePath(): String {
        val sb = StringBuilder()
        sb.append(Environment.getExternalStorageDirectory().absolutePath)
            .append(File.separator)
            .append(ROOT_DIR)
            .append(File.separator)
        return sb.toString()
    }


    fun getCachePath(): String? {
        val f = MyApplication.context.cacheDir
        return if (null == f) null else f.absolutePath + "/"
    }

    fun createDirs(dirPath: String): Boolean {
        val file = File(dirPath)
        return if (file.exists() && file.isDirectory) {
            true
        } else file.mkdirs()
    }
}
