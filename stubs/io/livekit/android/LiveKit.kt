/*
 * Stand-in for the LiveKit Android SDK (io.livekit.android), written for this project; it is not
 * the SDK. No media and no network: only the members the project calls.
 */
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    fun create(appContext: Context, options: RoomOptions): Room = Room(appContext, options)
}
