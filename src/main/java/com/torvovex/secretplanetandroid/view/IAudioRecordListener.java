package com.torvovex.secretplanetandroid.view;

import android.net.Uri;

/**
 * 录音回调接口
 * **/

public interface IAudioRecordListener {
    //完成录音
    void onFinish(Uri pcmPath, int recordTime);
    //录音音量变化
    void onAudioDBChanged(int db);
    //开始录音
    void onStartRecord();
    //手指上滑，取消录音
    void setCancelTipView();
    //手指恢复，恢复录音
    void setRecordingTipView();
    //时间短
    void setAudioShortTipView();
    //超出录音时长
    void setTimeoutTipView(int counter);
    //初始化弹出框
    void initTipView();
    //销毁弹出框
    void destroyTipView();
}
