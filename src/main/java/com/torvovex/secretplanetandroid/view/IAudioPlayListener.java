package com.torvovex.secretplanetandroid.view;

import android.net.Uri;

/**
 * 播放回调接口
 * */

public interface IAudioPlayListener {
    //播放开始的回调
    void onStart(Uri pcmPath);
    //播放结束的回调
    void onStop(Uri pcmPath);
    //播放完成的回调
    void onComplete(Uri pcmPath);
}
