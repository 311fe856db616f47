package com.torvovex.secretplanetandroid.download

/**
 * State of one download, keyed by fileKey. toString() gives the JSON that DataUtils stores, so
 * every field needs a default for Gson.
 */
class FileDownLoadInfo : BaseInfo() {
    // 任务唯一标识
    var fileKey: String = ""
    // 文件名
    var fileName: String? = null
    // 本地保存路径
    var filePath: String? = null
    // 文件类型
    var fileType: String? = null
    // 文件总大小
    var fileSize: Long = 0
    // 已下载大小
    var downloadSize: Long = 0
    // 文件修改时间
    var time: Long = 0
    // 下载状态，见 DownloadState
    var downloadState: Int = DownloadState.DOWNLOAD_NOT
}
