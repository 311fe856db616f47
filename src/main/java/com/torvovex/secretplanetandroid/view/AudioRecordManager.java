/*
 * Keeps one recorder per process and sends every request and every timer down one path:
 * sendMessage hands a message code to the current state object, and handleMessage feeds the
 * Handler's delayed ticks, samples and tip-close messages into that same path. IdleState starts a
 * recording, RecordState reports the volume every 150 ms and checks the time left each second, and
 * CancelState keeps the time running without showing volume. finishRecord and cancelRec both stop
 * the recorder and return to idle. The save path and the listener must be set before startRecord.
 */
package com.torvovex.secretplanetandroid.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;

/**
 * Records voice messages with MediaRecorder into the save path as .m4a, and drives the
 * IAudioRecordListener tip views through three IAudioState states: idle, recording and
 * will-cancel (finger slid off the button). All calls and callbacks run on the main thread.
 */
public class AudioRecordManager implements Handler.Callback {

    /**
     * Codes 1 to 5 come from the public methods; 6 to 8 are posted to mHandler with a delay and
     * come back through handleMessage.
     */
    static final int MSG_START = 1;
    static final int MSG_STOP = 2;
    static final int MSG_CANCEL = 3;
    static final int MSG_WILL_CANCEL = 4;
    static final int MSG_CONTINUE = 5;
    // 每秒计时
    static final int MSG_TICK = 6;
    // 音量采样
    static final int MSG_SAMPLE = 7;
    // 录音太短的提示显示一会儿后关闭
    static final int MSG_DESTROY_TIP = 8;

    private static final int SAMPLE_INTERVAL = 150;
    // The last this many seconds show a countdown instead of the volume.
    private static final int COUNTDOWN = 10;
    /**
     * Recordings shorter than this many milliseconds are dropped as too short.
     */
    private static final int MIN_DURATION = 1000;

    private static AudioRecordManager sInstance;

    /**
     * Bound to the main looper of the first context passed to getInstance, so delayed messages are
     * handled on the main thread.
     */
    private final Handler mHandler;
    private final IAudioState mIdleState = new IdleState();
    private final IAudioState mRecordState = new RecordState();
    private final IAudioState mCancelState = new CancelState();
    private IAudioState mCurState = mIdleState;

    private IAudioRecordListener mAudioRecordListener;
    private MediaRecorder mMediaRecorder;
    private File mAudioFile;
    private String mAudioSavePath;
    // A MediaRecorder.AudioEncoder value; 0 is DEFAULT.
    private int mAudioEncoderType = MediaRecorder.AudioEncoder.DEFAULT;
    // 秒
    private int mMaxVoiceDuration = 60;
    private long mStartTime;

    private AudioRecordManager(Context context) {
        mHandler = new Handler(context.getMainLooper(), this);
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static AudioRecordManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioRecordManager(context);
        }
        return sInstance;
    }

    public void setAudioEncoderType(int audioEncoderType) {
        mAudioEncoderType = audioEncoderType;
    }

    public void setMaxVoiceDuration(int maxVoiceDuration) {
        mMaxVoiceDuration = maxVoiceDuration;
    }

    public void setAudioSavePath(String audioSavePath) {
        mAudioSavePath = audioSavePath;
    }

    public void setAudioRecordListener(IAudioRecordListener audioRecordListener) {
        mAudioRecordListener = audioRecordListener;
    }

    /**
     * Acted on only in the idle state; a second start while recording is ignored.
     */
    public void startRecord() {
        sendMessage(MSG_START);
    }

    /**
     * Finger up: sends the recording, or drops it when it is too short or marked to cancel.
     */
    public void stopRecord() {
        sendMessage(MSG_STOP);
    }

    /**
     * Drops the recording whether or not the finger is on the button; ignored when idle.
     */
    public void cancelRecord() {
        sendMessage(MSG_CANCEL);
    }

    /**
     * Has effect only while recording.
     */
    public void willCancelRecord() {
        sendMessage(MSG_WILL_CANCEL);
    }

    public void continueRecord() {
        sendMessage(MSG_CONTINUE);
    }

    /**
     * Drops any unfinished recording and the tip window, and returns to idle.
     */
    public void destroyRecord() {
        // Removes every pending tick, sample and tip-close message first, so none of them arrives
        // after the reset.
        mHandler.removeCallbacksAndMessages(null);
        // The recorder is non-null only between a successful startRec and stopRec, so this catches
        // a recording still running.
        if (mMediaRecorder != null) {
            stopRec();
            deleteAudioFile();
        }
        // Called without a null check, so the listener must already be set.
        mAudioRecordListener.destroyTipView();
        mCurState = mIdleState;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A delayed message goes to whatever state is current when it fires, not the one that
        // posted it.
        sendMessage(msg.what);
        return true;
    }

    private void sendMessage(int what) {
        mCurState.handleMessage(new AudioStateMessage(what));
    }

    private void changeState(IAudioState state) {
        mCurState = state;
        state.enter();
    }

    private int getRemainSeconds() {
        // Whole seconds left, rounded toward more time: with a 60 s limit and 52.4 s elapsed, 60 -
        // 52 gives 8, and it reaches 0 only once 60 s have passed.
        return mMaxVoiceDuration - (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
    }

    private boolean startRec() {
        try {
            mAudioFile = new File(mAudioSavePath, System.currentTimeMillis() + ".m4a");
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(mAudioEncoderType);
            mMediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mStartTime = SystemClock.elapsedRealtime();
            return true;
        } catch (Exception e) {
            // Without the audio permission, start() fails here.
            e.printStackTrace();
            // The recorder can exist even though prepare() or start() failed; it is released and
            // cleared here.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            deleteAudioFile();
            return false;
        }
    }

    /**
     * Returns false when stop() fails, which happens when nothing was recorded.
     */
    private boolean stopRec() {
        boolean saved = true;
        try {
            mMediaRecorder.stop();
        } catch (Exception e) {
            saved = false;
        }
        // Released whether or not stop() succeeded, and cleared so that destroyRecord sees no
        // recording.
        mMediaRecorder.release();
        mMediaRecorder = null;
        return saved;
    }

    private void deleteAudioFile() {
        if (mAudioFile != null && mAudioFile.exists()) {
            mAudioFile.delete();
        }
        mAudioFile = null;
    }

    private void finishRecord() {
        // Measured before stopping. Example: a tap released after 800 ms is below MIN_DURATION and
        // is dropped with the short tip.
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        boolean saved = stopRec();
        if (!saved || duration < MIN_DURATION) {
            deleteAudioFile();
            mAudioRecordListener.setAudioShortTipView();
            // The short tip stays up for 500 ms; MSG_DESTROY_TIP arrives once the state below is
            // idle, and IdleState handles it.
            mHandler.sendEmptyMessageDelayed(MSG_DESTROY_TIP, 500);
        } else {
            mAudioRecordListener.destroyTipView();
            // Seconds are truncated: 1999 ms reports 1, and 59999 ms reports 59.
            mAudioRecordListener.onFinish(Uri.fromFile(mAudioFile), (int) (duration / 1000));
            // Cleared without deleting, since the file now goes to the listener; a later
            // deleteAudioFile cannot remove it.
            mAudioFile = null;
        }
        changeState(mIdleState);
    }

    private void cancelRec() {
        stopRec();
        deleteAudioFile();
        mAudioRecordListener.destroyTipView();
        changeState(mIdleState);
    }

    private class IdleState extends IAudioState {

        @Override
        void enter() {
            // Stops this recording's timers; MSG_DESTROY_TIP stays pending, so the short tip still
            // closes.
            mHandler.removeMessages(MSG_TICK);
            mHandler.removeMessages(MSG_SAMPLE);
        }

        @Override
        void handleMessage(AudioStateMessage audioMessage) {
            switch (audioMessage.what) {
                case MSG_START:
                    // A short-recording tip still on screen is closed before the new one opens.
                    mHandler.removeMessages(MSG_DESTROY_TIP);
                    mAudioRecordListener.destroyTipView();
                    mAudioRecordListener.initTipView();
                    // On failure the tip is removed and the state stays idle, with no timers
                    // posted.
                    if (startRec()) {
                        mAudioRecordListener.setRecordingTipView();
                        mAudioRecordListener.onStartRecord();
                        // Each handler posts the next tick or sample, so both keep repeating until
                        // entering idle removes them.
                        mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                        mHandler.sendEmptyMessageDelayed(MSG_SAMPLE, SAMPLE_INTERVAL);
                        changeState(mRecordState);
                    } else {
                        mAudioRecordListener.destroyTipView();
                    }
                    break;
                case MSG_DESTROY_TIP:
                    mAudioRecordListener.destroyTipView();
                    break;
            }
        }
    }

    private class RecordState extends IAudioState {

        @Override
        void handleMessage(AudioStateMessage audioMessage) {
            switch (audioMessage.what) {
                case MSG_SAMPLE:
                    // Once 10 or fewer seconds remain, no volume is reported and the tip shows the
                    // countdown set on each tick instead.
                    if (getRemainSeconds() > COUNTDOWN) {
                        // Amplitude 100 gives 0 and the maximum 32767 gives about 50.
                        int amplitude = Math.max(1, mMediaRecorder.getMaxAmplitude());
                        // Example: an amplitude of 1000 gives 20 * log10(10) = 20; anything below
                        // 100 comes out negative and is shown as 0.
                        mAudioRecordListener.onAudioDBChanged((int) Math.max(0, 20 * Math.log10(amplitude / 100.0)));
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_SAMPLE, SAMPLE_INTERVAL);
                    break;
                case MSG_TICK:
                    int remain = getRemainSeconds();
                    // With a 60 s limit, this fires on the first tick after 60 s have elapsed.
                    if (remain <= 0) {
                        // 超出录音时长，直接发送
                        finishRecord();
                    } else {
                        // Example: with 60 s allowed, at 50 s elapsed the tip shows 10 and counts
                        // down once per tick.
                        if (remain <= COUNTDOWN) {
                            mAudioRecordListener.setTimeoutTipView(remain);
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    }
                    break;
                case MSG_WILL_CANCEL:
                    mAudioRecordListener.setCancelTipView();
                    changeState(mCancelState);
                    break;
                case MSG_STOP:
                    finishRecord();
                    break;
                case MSG_CANCEL:
                    cancelRec();
                    break;
            }
        }
    }

    private class CancelState extends IAudioState {

        @Override
        void handleMessage(AudioStateMessage audioMessage) {
            switch (audioMessage.what) {
                case MSG_SAMPLE:
                    // Samples keep being posted, but no volume is reported while the cancel tip is
                    // shown.
                    mHandler.sendEmptyMessageDelayed(MSG_SAMPLE, SAMPLE_INTERVAL);
                    break;
                case MSG_TICK:
                    // Time running out while the finger is off the button drops the recording.
                    if (getRemainSeconds() <= 0) {
                        cancelRec();
                    } else {
                        // Ticks go on so the time can still run out, but no countdown tip is shown
                        // in this state.
                        mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    }
                    break;
                case MSG_CONTINUE:
                    // The tip is restored to match the time left: the countdown at 10 s or less,
                    // otherwise the recording tip.
                    int remain = getRemainSeconds();
                    if (remain <= COUNTDOWN) {
                        mAudioRecordListener.setTimeoutTipView(remain);
                    } else {
                        mAudioRecordListener.setRecordingTipView();
                    }
                    changeState(mRecordState);
                    break;
                // Releasing the finger in the will-cancel state drops the recording, the same as a
                // cancel.
                case MSG_STOP:
                case MSG_CANCEL:
                    cancelRec();
                    break;
            }
        }
    }
}
