package com.torvovex.secretplanetandroid.view;

/**
 * Subclasses override enter for setup on entry; the default does nothing.
 */
public abstract class IAudioState {

    void enter() {}

    abstract void handleMessage(AudioStateMessage audioMessage);
}
