/*
 * Wraps Android 13 (API 33) platform calls for back-gesture callbacks, typed Parcelable reads from
 * a Bundle and accessibility node properties, so callers can reach them through one object.
 */
package app.backnav

import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.dorvivik.app.GeneratedActivityBase
import parcels.ParcelableEntry

object BackCompat {
    fun getBackDispatcher(activity: GeneratedActivityBase): OnBackInvokedDispatcher {
        return activity.onBackInvokedDispatcher
    }

    fun getParcelableValue(key: String?, bundle: Bundle): Any? {
        // Asks for the ParcelableEntry type explicitly, so it returns null when the key is missing
        // or holds no value of that type.
        return bundle.getParcelable(key, ParcelableEntry::class.java)
    }

    fun <T> getParcelableArrayListValue(bundle: Bundle, key: String?, clazz: Class<out T>): ArrayList<T>? {
        return bundle.getParcelableArrayList(key, clazz)
    }

    fun getNodeUniqueId(info: AccessibilityNodeInfo): String? {
        return info.uniqueId
    }

    fun isNodeTextSelectable(info: AccessibilityNodeInfo): Boolean {
        return info.isTextSelectable
    }

    /**
     * Takes both arguments as Any, so callers need not reference the dispatcher or callback
     * classes; a wrong type fails the cast with ClassCastException, and the callback is registered
     * at default priority.
     */
    fun registerBackCallback(dispatcher: Any, callback: Any) {
        val d = dispatcher as OnBackInvokedDispatcher
        val c = callback as OnBackInvokedCallback
        d.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, c)
    }

    fun unregisterBackCallback(dispatcher: Any, callback: Any) {
        val d = dispatcher as OnBackInvokedDispatcher
        val c = callback as OnBackInvokedCallback
        // Removes the callback only if it is the same instance that was registered.
        d.unregisterOnBackInvokedCallback(c)
    }
}
