/*
 * Identifies a cached entry by a string plus a map of string extras, and can be sent through an
 * Android Parcel. Equality and hashing use both fields, so the same string with different extras
 * is a different key.
 */
package image.cache

import android.os.Parcel
import android.os.Parcelable

data class CacheKey(
    val key: String,
    val extras: Map<String, String>,
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        return this === other || (other is CacheKey && key == other.key && extras == other.extras)
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + extras.hashCode()
        return result
    }

    override fun toString(): String {
        return "Key(key=$key, extras=$extras)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        // Writes the key, then the number of extras, then each name and value in turn;
        // createFromParcel must read in exactly this order.
        dest.writeInt(extras.size)

        for ((key, value) in extras) {
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    companion object {
        @Suppress("unused", "DEPRECATION")
        @JvmField
        val CREATOR = object : Parcelable.Creator<CacheKey> {
            override fun createFromParcel(parcel: Parcel) = CacheKey(
                key = parcel.readString()!!,
                extras = (0 until parcel.readInt()).associate { parcel.readString()!! to parcel.readString()!! },
            )

            override fun newArray(size: Int): Array<CacheKey?> {
                return arrayOfNulls(size)
            }
        }
    }
}
