/*
 * Keeps FileDownLoadInfo records per key both in an in-memory map and as JSON strings in the
 * TAG_FILE SharedPreferences file. Reads check the map first and fall back to parsing the stored
 * JSON.
 */
package com.torvovex.secretplanetandroid.download

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson

object DataUtils {
    private const val TAG_FILE = "TAG_FILE"
    private val fileMap:MutableMap<String, FileDownLoadInfo> = LinkedHashMap()
    fun saveFileInfo(fileKey: String, fileDownLoadInfo: FileDownLoadInfo){
        fileMap[fileKey] = fileDownLoadInfo
        val spUtils = SPUtils.getInstance(TAG_FILE)
        spUtils.put(fileKey, fileDownLoadInfo.toString())
    }

    fun getFileInfo(fileKey: String): FileDownLoadInfo? {
        var fileDownLoadInfo = fileMap[fileKey]
        if (fileDownLoadInfo == null) {
            val spUtils = SPUtils.getInstance(TAG_FILE)
            val info = spUtils.getString(fileKey)
            // A key that was never saved reads as empty and returns null. A parsed record is
            // cached so the next lookup skips parsing.
            if (info.isNotEmpty()) {
                fileDownLoadInfo = Gson().fromJson(info, FileDownLoadInfo::class.java)
                fileMap[fileKey] = fileDownLoadInfo
            }
        }
        return fileDownLoadInfo
    }
}
