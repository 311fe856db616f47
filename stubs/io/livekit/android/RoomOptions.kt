/*
 * Stand-in for the LiveKit Android SDK (io.livekit.android), written for this project; it is not
 * the SDK. No media and no network: only the members the project calls.
 */
package io.livekit.android

import io.livekit.android.room.track.LocalAudioTrackOptions

/** Kept as given; nothing reads them without media. e2eeOptions: the project passes null only. */
class RoomOptions(
    val adaptiveStream: Boolean,
    val dynacast: Boolean,
    val e2eeOptions: Any?,
    val audioTrackCaptureDefaults: LocalAudioTrackOptions?
)
