/*
 * Resolves app-specific external storage folders for downloads, bottle images and chat voice,
 * creating them on demand, and downloads avatar images into the pictures folder. The getters,
 * saveHead2File and delFile all join a path constant onto a getExternalFilesDir directory, so
 * changing a constant moves where files are written and deleted. saveHead2File runs asynchronously
 * and reports through the SaveFile2PathBack callback instead of returning a value.
 */
package com.torvovex.secretplanetandroid.util

import android.content.Context
import android.os.Environment
import com.blankj.utilcode.util.FileIOUtils
import com.torvovex.secretplanetandroid.getNotEmptyString
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object FileUtils {

    /**
     * java.io.File resolves a child against its parent even when the child starts with a slash, so
     * "/image/head/" under Pictures becomes Pictures/image/head.
     */
    var HEAD_URL = "/image/head/"

    var NEW_BOTTLE_URL = "/image/bottle/"

    var CHAT_VOICE_URL = "/chat/voice/"

    var DOWNLOAD_APK_DIR = "/download/apk/"

    /**
     * get app下载地址
     */
    fun getDownloadUrl(context: Context): String {
        // When external storage is unavailable, this returns the bare relative segment rather than
        // an absolute path, so callers can get either form.
        val file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return DOWNLOAD_APK_DIR
        val fileDir = File(file, DOWNLOAD_APK_DIR)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        println("getDownloadUrl----------" + fileDir.absolutePath)
        return fileDir.absolutePath
    }

    /**
     * get 瓶子图片存放地址
     */
    fun getBottleUrl(context: Context): String {
        val file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return NEW_BOTTLE_URL
        val fileDir = File(file, NEW_BOTTLE_URL)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        println("getBottleUrl----------" + fileDir.absolutePath)
        return fileDir.absolutePath
    }

    /**
     * get 语音存放地址
     */
    fun getChatVoiceUrl(context: Context): String {
        val file = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) ?: return CHAT_VOICE_URL
        val fileDir = File(file, CHAT_VOICE_URL)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        println("getChatVoiceUrl----------" + fileDir.absolutePath)
        return fileDir.absolutePath
    }

    /**
     * 下载头像并保存为 HEAD_URL 目录下的 name.jpeg
     */
    fun saveHead2File(
        context: Context,
        url: String,
        name: String,
        back: SaveFile2PathBack
    ) {
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        // Both callbacks run on an IO worker thread, so callers must switch threads before
        // touching views.
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                try {
                    val response = client.newCall(request).execute()
                    // A non-2xx status closes the response and throws, so the catch below reports
                    // error.
                    if (!response.isSuccessful) {
                        response.close()
                        throw IOException("Unexpected code $response")
                    }

                    // If the body is null, neither callback is invoked.
                    response.body?.let {
                        val bytes = it.bytes()
                        var file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            ?: run {
                                back.error()
                                return@withContext
                            }
                        val fileDir = File(file, HEAD_URL)
                        if (!fileDir.exists()) {
                            fileDir.mkdirs()
                        }
                        val file1 = File(fileDir, "$name.jpeg")
                        if (!file1.exists()) {
                            file1.createNewFile()
                        }
                        // Append is false, so an existing avatar with the same name is fully
                        // overwritten.
                        FileIOUtils.writeFileFromBytesByChannel(file1, bytes, false)
                        println("setHead----------" + fileDir.absolutePath)
                        back.success(file1.absolutePath.getNotEmptyString())
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    back.error()
                }
            }
        }
    }

    /**
     * Deletes only the direct children of path under the pictures folder, and File.delete leaves
     * non-empty subdirectories in place. A missing folder is created first. Without external
     * storage, the method returns silently.
     */
    fun delFile(context: Context, path: String) {
        var file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return
        val fileDir = File(file, path)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        fileDir.listFiles()?.let {
            if (it.isNotEmpty()) {
                for (file in it) {
                    file.delete()
                }
            }
        }
    }

}
