/*
 * Stand-in for the LiveKit Android SDK (io.livekit.android), written for this project; it is not
 * the SDK. No media and no network: only the members the project calls.
 */
package io.livekit.android.room.participant

import kotlinx.coroutines.flow.MutableStateFlow

/** A room member. With no audio nobody is ever speaking. */
open class Participant {
    /** Backs isSpeaking; read by the io.livekit.android.util.flow extension. */
    internal val speaking = MutableStateFlow(false)

    val isSpeaking: Boolean
        get() = speaking.value
}

class LocalParticipant : Participant() {
    /** No microphone is captured here: does nothing. */
    suspend fun setMicrophoneEnabled(enabled: Boolean) {
    }
}
