/*
 * Singleton entry point that wraps a key and URL in a DownloadTask, hands it to
 * ExecutorServiceUtils, and reacts to clicks through the shared state map. States handled here: 0
 * downloading, 2 removed from the queue, 4 waiting and 5 stop requested.
 */
package com.torvovex.secretplanetandroid.download

class DownloadManager {
    companion object {
        val instance = DownloadManager()
        var DOWNLOAD_INFO_HASHMAP = HashMap<String, FileDownLoadInfo>()
    }

    /**
     * 下载
     */
    fun download(onlyId: String, url: String, callback: DownLoadFileCallback) {
        val task = DownloadTask(
            onlyId, url, callback
        )
        val scheduledFuture = ExecutorServiceUtils.execute(task)
        // False means three tasks are already counted and this one was queued, so it is marked and
        // persisted as waiting (4).
        if (!scheduledFuture) {
            // 进入等待队列
            task.setState(4)
        }
    }

    /**
     * 取消队列中任务
     */
    fun deleteQueueTask(fileKey: String?) {
        val cancelWaitTask = ExecutorServiceUtils.cancelWaitTask(fileKey!!)
        if (cancelWaitTask) {
            DOWNLOAD_INFO_HASHMAP[fileKey]?.downloadState = 2
        }
    }

    /**
     * 设置状态
     */
    fun setState(fileKey: String?, state: Int) {
        DOWNLOAD_INFO_HASHMAP[fileKey]?.downloadState = state
    }

    // 点击处理事件
    fun handleClick(fileKey: String, callback: DownLoadFileCallback) {
        val t = DOWNLOAD_INFO_HASHMAP[fileKey] ?: return
        when (t.downloadState) {
            0 -> {
                // 点击了下载中的，停止下载
                instance.setState(t.fileKey, 5)
            }
            4 -> {
                // 点击了等待中的，移出队列
                instance.deleteQueueTask(t.fileKey)
            }
        }
    }

}
