/*
 * Packs many one-argument callbacks into one class: the id given at construction picks the branch
 * that invoke runs. Most branches cast the argument to the type that id expects, so a wrong
 * argument type throws ClassCastException. The branches cover hex formatting of a byte, telemetry
 * and log records, decrementing the shared InFlightCount, reading a Throwable's cause or message,
 * unwrapping a ContextWrapper, and a memory lookup. Branches with nothing to return give Unit.
 */
package app.update

import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.util.Log
import com.dorvivik.feature.update.RespuestaDeLaSesion
import concurrency.InFlightCount
import kotlinx.serialization.json.JsonObject
import app.telemetry.Telemetry

class LambdaDispatcher(
    val id: Int,
) : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? =
        when (id) {
            // Pads to two lowercase hex digits, and a negative byte is shown unsigned: 10 gives
            // "0a", -1 gives "ff".
            0, 8, 13 -> String.format("%02x", it as Byte)

            1 -> {
                val name = it as String
                runCatching { Telemetry.record(name) }
                Unit
            }

            2 -> {
                // Holding the shared lock serialises this with other code that locks
                // InFlightCount.lock. The > 0 guard makes extra calls leave the count at 0 instead
                // of going negative.
                synchronized(InFlightCount.lock) {
                    if (InFlightCount.count > 0) {
                        InFlightCount.count--
                    }
                }
                Unit
            }

            // Builds an explicit Intent for RespuestaDeLaSesion from the given context.
            3 -> Intent(it as Context, RespuestaDeLaSesion::class.java)

            4, 6, 9 -> (it as Throwable).cause

            5, 7 -> (it as Throwable).message

            10 -> it?.toString() ?: "null"

            11 -> {
                val builder = it as m9.a_2
                m9.a_2.a(builder, "JsonPrimitive", p9.g(g7.i_2(28)))
                m9.a_2.a(builder, "JsonNull", p9.g(g7.i_2(29)))
                m9.a_2.a(builder, "JsonLiteral", p9.g(p9.e_2(0)))
                m9.a_2.a(builder, "JsonObject", p9.g(p9.e_2(1)))
                m9.a_2.a(builder, "JsonArray", p9.g(p9.e_2(2)))
                Unit
            }

            12 -> JsonObject.a(it as Map.Entry<*, *>)

            14 -> {
                Log.w("ETV_LOGS", it as String)
                Unit
            }

            15 -> {
                val dropped = it as Int
                // A negative count is recorded as 0: -3 records "telemetria:cola_recortada:0",
                // while 5 records ":5".
                runCatching { Telemetry.record("telemetria:cola_recortada:" + (if (dropped >= 0) dropped else 0)) }
                Unit
            }

            16 -> {
                // Available memory in MiB, or null when there is no ActivityManager.
                val systemService = (it as Context?)?.getSystemService("activity")
                val manager = systemService as? ActivityManager
                if (manager != null) {
                    val info = ActivityManager.MemoryInfo()
                    manager.getMemoryInfo(info)
                    // 1048576 is 1024 × 1024 bytes, and integer division drops the remainder:
                    // 1,610,612,736 bytes gives 1536.
                    info.availMem / 1048576
                } else {
                    null
                }
            }

            17 -> {
                val error = it as Throwable
                val cause = error.cause
                // Returns null when there is no cause or when the cause is the throwable itself.
                if (cause != null && cause !== error) cause else null
            }

            // Gives "" in place of a null message.
            18 -> (it as Throwable).message ?: ""

            19, 20 -> {
                val context = it as Context
                // A context that is not a ContextWrapper gives null instead of throwing.
                if (context is ContextWrapper) context.baseContext else null
            }

            21 -> {
                it as s3.c_2
                w3.n_2()
            }

            22 -> (it as w3.u_2).f

            23 -> {
                val destination = it as w3.u_2
                if (destination is w3.w_2) {
                    val nodes = destination.i
                    nodes.s(nodes.a)
                } else {
                    null
                }
            }

            24 -> {
                (it as w3.d0_2).b = true
                Unit
            }

            // True only for a null argument.
            25 -> it == null

            // Returns the argument unchanged.
            26 -> it

            27 -> x3.a_2(androidx.lifecycle.t0_2.b(it as s3.c_2))

            28 -> {
                it as o.p_2
                o.h0_2.a(p.d_2.i(700, 6, null), 2)
            }

            else -> {
                // Every id outside 0–28, including negative ids, ends here and returns null.
                val destination = ((it as o.p_2).c() as w3.j_2).e as x3.h_2
                for (node in s.a_2.w(destination)) {
                    node as w3.u_2
                }
                null
            }
        }
}
