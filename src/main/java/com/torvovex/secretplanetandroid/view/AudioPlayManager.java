package com.torvovex.secretplanetandroid.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one voice message at a time with MediaPlayer. A Uri without a scheme is read as a local
 * file path; http(s) Uris stream.
 */
public class AudioPlayManager {

    private static AudioPlayManager sInstance;

    private MediaPlayer mMediaPlayer;
    private IAudioPlayListener mPlayListener;
    private Uri mUri;

    public static AudioPlayManager getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayManager();
        }
        return sInstance;
    }

    /**
     * Stops whatever is playing (its listener gets onStop), then prepares the new source and calls
     * onStart once playback begins.
     */
    public void startPlay(Context context, Uri audioUri, IAudioPlayListener playListener) {
        stopPlay();
        mUri = audioUri;
        mPlayListener = playListener;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                if (mPlayListener != null) {
                    mPlayListener.onStart(mUri);
                }
            });
            mMediaPlayer.setOnCompletionListener(mp -> {
                // 播放完成：先释放，再回调，回调里再调 stopPlay 不会重复通知
                IAudioPlayListener listener = mPlayListener;
                Uri uri = mUri;
                mPlayListener = null;
                release();
                if (listener != null) {
                    listener.onComplete(uri);
                }
            });
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                stopPlay();
                return true;
            });
            mMediaPlayer.setDataSource(context, audioUri);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
        }
    }

    public void stopPlay() {
        IAudioPlayListener listener = mPlayListener;
        mPlayListener = null;
        release();
        if (listener != null) {
            listener.onStop(mUri);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                // stop() throws when the player was never prepared.
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
