/*
 * Stand-in for the LiveKit Android SDK (io.livekit.android), written for this project; it is not
 * the SDK. No media and no network: only the members the project calls.
 */
package io.livekit.android.room

import android.content.Context
import io.livekit.android.RoomOptions
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.RoomEvents
import io.livekit.android.room.participant.LocalParticipant
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * connect() reaches no server: it records the URL and token and marks the room connected. Rooms
 * of this process connected to the same URL see each other: each gets a ParticipantConnected
 * event carrying the other's local participant. Only ParticipantConnected is ever emitted.
 */
class Room internal constructor(val appContext: Context, val options: RoomOptions) {
    enum class State { DISCONNECTED, CONNECTED }

    private val mutableEvents = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)
    val events = RoomEvents(mutableEvents)
    val localParticipant = LocalParticipant()
    var url: String? = null
        private set
    var token: String? = null
        private set
    var state = State.DISCONNECTED
        private set

    suspend fun connect(url: String, token: String) {
        this.url = url
        this.token = token
        val others = synchronized(connected) {
            val inRoom = connected.getOrPut(url) { mutableListOf() }
            inRoom.toList().also { inRoom.add(this) }
        }
        state = State.CONNECTED
        for (other in others) {
            mutableEvents.emit(RoomEvent.ParticipantConnected(other.localParticipant))
            other.mutableEvents.tryEmit(RoomEvent.ParticipantConnected(localParticipant))
        }
    }

    fun disconnect() {
        synchronized(connected) { connected[url]?.remove(this) }
        state = State.DISCONNECTED
    }

    /** Frees the room once the call is over; it leaves the URL's rooms if still there. */
    fun release() {
        disconnect()
    }

    private companion object {
        /** Connected rooms of this process by URL. */
        val connected = HashMap<String?, MutableList<Room>>()
    }
}
