/*
 * Runs one HTTP download on a pool thread. It picks up or creates the shared FileDownLoadInfo for
 * its key, then takes one of three paths: it reports a download already finished, adopts the
 * callback of a task running for that key, or streams the response body into a file. State changes
 * go into that shared object and are persisted through DataUtils, so DownloadManager and later
 * tasks see the same record. onStart, onProgress, onSuccess and onError run on the worker thread,
 * while onFinish is posted to the main handler.
 */
package com.torvovex.secretplanetandroid.download

import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.getMimeType
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Description: 线程任务
 */
class DownloadTask(onlyId: String, url: String, private var callBack: DownLoadFileCallback) :
    ExecutorServiceUtils.Task() {
    /**
     * The same object held in DownloadManager.DOWNLOAD_INFO_HASHMAP, so a state set there, such as
     * 5 to stop, is seen by the read loop.
     */
    private val downloadInfo: FileDownLoadInfo
    init {
        this.onlyId = onlyId
        this.url = url
        // 如果任务不存在
        if (!DownloadManager.DOWNLOAD_INFO_HASHMAP.containsKey(onlyId)) {
            val fileDownLoadInfo = DataUtils.getFileInfo(onlyId)
            if (fileDownLoadInfo != null) {
                DownloadManager.DOWNLOAD_INFO_HASHMAP[onlyId] = fileDownLoadInfo
                downloadInfo = fileDownLoadInfo
            } else {
                val fileDownLoadInfo = FileDownLoadInfo()
                fileDownLoadInfo.fileKey = onlyId
                DownloadManager.DOWNLOAD_INFO_HASHMAP[onlyId] = fileDownLoadInfo
                downloadInfo = fileDownLoadInfo
            }
        } else {
            downloadInfo = DownloadManager.DOWNLOAD_INFO_HASHMAP[onlyId]!!
        }
    }

    override fun work() {
        downloadFile()
    }

    private fun downloadFile() {
        // Read through DataUtils, so a persisted record with state 3 and a file path skips the
        // network entirely.
        val t = DataUtils.getFileInfo(onlyId)
        var fileOutputStream: FileOutputStream? = null
        var inputStream: InputStream? = null
        // A stored file path of a completed download means success is reported straight away, with no network request.
        if (t?.filePath != null && t.downloadState == 3) {
            DownloadManager.DOWNLOAD_INFO_HASHMAP[onlyId] = t
            callBack.onSuccess(t)
            MyApplication.handler.post {
                callBack.onFinish(true, t)
            }
        } else {
            // The negated condition holds only when a persisted record has state 0 and a task for
            // this key is registered in downloadingTask. In that case no request is made.
            if (!(t == null || t.downloadState != 0 || !ExecutorServiceUtils.downloadingTask.containsKey(onlyId))
            ) {
                // Takes the callback of the task registered under this key; no events are fired on
                // this path.
                callBack = (ExecutorServiceUtils.downloadingTask[onlyId] as DownloadTask).callBack
                Log.e("当前任务在线城池中", "callBack")
            } else {
                try {
                    // execute() blocks this pool thread until the response headers arrive.
                    val response =
                        OkHttpClient().newCall(Request.Builder().get().url(url).build())
                            .execute()
                    if (response.isSuccessful) {
                        inputStream = response.body!!.byteStream()

                        // The current time in milliseconds is the file name unless a header value
                        // contains "filename". For example, "attachment; filename=a/b.mp3" is cut
                        // to "filename=a/b.mp3", then "a/b.mp3", and File.name keeps "b.mp3". The
                        // break leaves only the inner loop, so a later header can still override
                        // the name.
                        var fileName = TimeUtils.getNowMills().toString()

                        val headers = response.headers.toMultimap()
                        for (key in headers.keys) {
                            for (value in headers.getValue(key)) {
                                if (value.contains("filename")) {
                                    val substring = value.substring(value.indexOf("filename="))
                                    // 只保留文件名，避免写到保存目录之外
                                    fileName = File(substring.replace("filename=", "")).name
                                    downloadInfo.fileName = fileName
                                    break
                                }
                            }
                        }
                        // Holds the body length in bytes. OkHttp reports -1 when it is unknown,
                        // and the value is stored as is, so it becomes the total that progress and
                        // the completion check compare against.
                        val responseCode = response.body?.contentLength()
                        if (responseCode != null) {
                            downloadInfo.fileSize = responseCode
                        }
                        // The mime type and last-modified time are read for this path before this
                        // download writes to it.
                        downloadInfo.filePath = ChatFileUtils.AUDIO_SAVE_DIR + fileName
                        downloadInfo.fileType = (ChatFileUtils.AUDIO_SAVE_DIR + fileName).getMimeType()
                        downloadInfo.time = FileUtils.getFileLastModified(ChatFileUtils.AUDIO_SAVE_DIR + fileName)
                        // 是下载app情况
                        if (onlyId.startsWith("apk")) {
                            downloadInfo.apply {
                                this.fileName = "chatdack.apk"
                                fileType = "apk"
                                filePath = com.torvovex.secretplanetandroid.util.FileUtils.getDownloadUrl(MyApplication.context) + "/chatdack.apk"
                                time = FileUtils.getFileLastModified(filePath)
                            }
                        }
                        callBack.onStart(downloadInfo)
                        // The count restarts at zero, and the stream opens with append false,
                        // which truncates any partial file. A stopped download therefore starts
                        // over rather than resuming.
                        downloadInfo.downloadSize = 0
                        fileOutputStream =
                            FileOutputStream(downloadInfo.filePath, false)
                        val bytes = ByteArray(1024)

                        var total: Int
                        // State 0 is persisted before the first read. DownloadManager.handleClick
                        // treats 0 as running and answers it by setting 5.
                        setState(0)
                        while (true) {
                            // 已停止下载
                            if (downloadInfo.downloadState == 5) {
                                DataUtils.saveFileInfo(onlyId, downloadInfo)
                                MyApplication.handler.post {
                                    callBack.onFinish(true, downloadInfo)
                                }
                                break
                            }
                            total = inputStream.read(bytes)
                            if (total != -1) {
                                fileOutputStream.write(bytes, 0, total)
                                downloadInfo.downloadSize += total
                                val p: String =
                                    DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).format(downloadInfo.downloadSize / downloadInfo.fileSize.toDouble() * 100)
                                val progress: Double = p.toDouble()
                                callBack.onProgress(progress, downloadInfo)
                            }
                            // Completion is an exact match between the bytes counted and the
                            // reported length, or the end of the stream.
                            if (total == -1 || downloadInfo.downloadSize == downloadInfo.fileSize) {
                                // Persisting state 3 together with the path is what lets a later
                                // task for this key report success without downloading again.
                                setState(3)
                                downloadInfo.time =
                                    FileUtils.getFileLastModified(downloadInfo.filePath)
                                DataUtils.saveFileInfo(onlyId, downloadInfo)
                                callBack.onSuccess(downloadInfo)
                                MyApplication.handler.post {
                                    callBack.onFinish(true, downloadInfo)
                                }
                                break
                            }
                        }
                    } else {
                        // A non-successful response is closed and marked -1 without calling
                        // onError; only onFinish(false) is posted.
                        response.close()
                        setState(-1)
                        MyApplication.handler.post {
                            callBack.onFinish(false, downloadInfo)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    setState(-1)
                    callBack.onError(e, downloadInfo)
                    MyApplication.handler.post {
                        callBack.onFinish(false, downloadInfo)
                    }
                } finally {
                    // Both streams are closed on every exit from the try, including the stop and
                    // completion breaks.
                    fileOutputStream?.close()
                    inputStream?.close()
                }
            }
        }
    }

    // 设置任务状态
    fun setState(downloadState: Int) {
        // Each state change writes the whole record back through DataUtils, which also keeps the
        // cached map entry in step.
        downloadInfo.downloadState = downloadState
        DataUtils.saveFileInfo(onlyId, downloadInfo)
    }
}
