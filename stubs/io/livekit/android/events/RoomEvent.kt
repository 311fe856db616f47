/*
 * Stand-in for the LiveKit Android SDK (io.livekit.android), written for this project; it is not
 * the SDK. No media and no network: only the members the project calls.
 */
package io.livekit.android.events

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import kotlinx.coroutines.flow.SharedFlow

/** What Room.events holds: the room's events as a flow. */
class RoomEvents(val events: SharedFlow<RoomEvent>)

sealed class RoomEvent {
    class ParticipantConnected(val participant: Participant) : RoomEvent()
    class TrackSubscribed(val track: Track) : RoomEvent()
    class ActiveSpeakersChanged(val speakers: List<Participant>) : RoomEvent()
}
