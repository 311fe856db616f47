/*
 * Stand-in for the LiveKit Android SDK (io.livekit.android), written for this project; it is not
 * the SDK. No media and no network: only the members the project calls.
 */
package io.livekit.android.util

import io.livekit.android.room.participant.Participant
import kotlin.jvm.internal.CallableReference
import kotlin.reflect.KProperty0
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The values of a bound property as a flow: participant::isSpeaking follows the participant's
 * speaking state; any other property gives its current value only.
 */
@Suppress("UNCHECKED_CAST")
val <T> KProperty0<T>.flow: Flow<T>
    get() {
        val owner = (this as? CallableReference)?.boundReceiver
        return if (owner is Participant && name == "isSpeaking") owner.speaking as Flow<T> else flowOf(get())
    }
