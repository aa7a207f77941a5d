/*
 * Abstract base combining RoomMarker and d_2, declaring no members of its own.
 */
package app.data.room;

import androidx.room.d_2;

import storage.RoomMarker;

public abstract class BaseRoomRecord implements RoomMarker, d_2 {
}
