package com.torvovex.secretplanetandroid.view;

/**
 * One event for the recording state machine; what is one of the AudioRecordManager MSG_ codes.
 */
public class AudioStateMessage {

    public int what;

    public AudioStateMessage(int what) {
        this.what = what;
    }
}
