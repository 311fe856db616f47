/*
 * Stand-in for the LiveKit Android SDK (io.livekit.android), written for this project; it is not
 * the SDK. No media and no network: only the members the project calls.
 */
package io.livekit.android.room.track

class Track(val kind: Kind) {
    enum class Kind { AUDIO }
}
