package androidx.room

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import app.coroutines.CoroutineBuilders
import app.tasks.DispatchingSuspendLambda

/**
 * Binder side of the invalidation callback [g]: invalidated table names received
 * over the binder are handed to [e] in a coroutine on its scope.
 */
class q_2(
    @JvmField val e: t_2,
) : Binder(), g {

    init {
        // Registers this object under the descriptor g.b, so an in-process lookup returns it
        // directly.
        attachInterface(this, g.b)
    }

    /**
     * Returns at once; the tables are handled later in a coroutine on the scope of e.
     */
    override fun a(tables: Array<String>) {
        val service = e
        CoroutineBuilders.launch(
            service.d,
            null,
            DispatchingSuspendLambda(tables, service, null, 1),
            3,
        )
    }

    override fun asBinder(): IBinder = this

    override fun onTransact(
        code: Int,
        data: Parcel,
        reply: Parcel?,
        flags: Int,
    ): Boolean {
        val descriptor = g.b
        // For these codes the parcel must carry the descriptor, and enforceInterface fails on a
        // mismatch.
        if (code in 1..0xFFFFFF) data.enforceInterface(descriptor)
        // This code is answered with the descriptor alone.
        if (code == 0x5f4e5446) {
            reply!!.writeString(descriptor)
            return true
        }
        // Only code 1 delivers table names; a null array fails.
        if (code != 1) return super.onTransact(code, data, reply, flags)
        a(data.createStringArray()!!)
        return true
    }
}
