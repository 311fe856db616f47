/*
 * Listener for one download's lifecycle. Every method has an empty default, so implementers
 * override only the events they need.
 */
package com.torvovex.secretplanetandroid.download

interface DownLoadFileCallback {
    fun onError(e: Throwable?, downLoadInfo: FileDownLoadInfo?) {}
    fun onFinish(isSuccess: Boolean, downLoadInfo: FileDownLoadInfo) {}
    fun onProgress(progress: Double, downLoadInfo: FileDownLoadInfo?) {}
    fun onStart(downLoadInfo: FileDownLoadInfo?){}
    fun onSuccess(downLoadInfo: FileDownLoadInfo?) {}
}
