// Library code that R8 merged into AppSessionTracker's companion (Compose rememberSaveable and lazy-layout
// helpers, OkHttp's certificate pin, Kotlin ranges, duration units and hex digits, coil's toBitmap,
// Navigation's route match, a Room handle). No file calls these; the served libraries stand in for them.
package session

import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import androidx.room.m0_2
import com.dorvivik.app.DorviVikApp
import java.io.File
import java.security.cert.X509Certificate
import java.util.Arrays
import k0.f1_2
import k0.k0_2
import k0.m_2
import k0.q_2
import kotlin.math.abs
import kotlin.math.roundToInt
import coroutines.o0_2
import t0.b_2
import t0.i_2
import t0.k_2
import app.dimension.f_2
import app.telemetry.CloseReasons
import app.telemetry.PendingItems
import app.telemetry.Telemetry
import app.telemetry.UpdateTracker
import u8.d_2
import v4.r_2
import app.image.e_2
import y.o_2
import y8.c_2

internal object AppSessionTrackerLibrary {
        @JvmField
        @Volatile
        var database: m0_2? = null

        @JvmStatic
        fun mainAxisSize(item: o_2, orientation: o0_2): Int {
            // item.o packs two ints. Vertical reads the low 32 bits; any other orientation reads
            // the high 32.
            return (if (orientation == o0_2.Vertical) item.o and 0xffffffffL else item.o shr 32).toInt()
        }

        @JvmStatic
        fun pinFor(certificate: X509Certificate): String {
            return "sha256/" + publicKeySha256(certificate).a()
        }

        @JvmStatic
        fun rememberSaveable(
            inputs: Array<Any?>,
            saver: t0.l_2?,
            init: o8.a_2,
            composer: m_2,
            changed: Int,
            defaults: Int,
        ): Any? {
            // Bit 2 of defaults marks the saver as not passed, so t0.m_2.a is used instead.
            val chosenSaver = if (defaults and 2 != 0) t0.m_2.a else saver
            val composerImpl = composer as q_2
            // The key is the composer's P in base 36; the registry stores and restores under it.
            val key = composerImpl.P.toString(36)
            val finalSaver = chosenSaver as t0.l_2
            val registry = composerImpl.k(k_2.a) as i_2?
            var remembered = composerImpl.M()
            val empty: f1_2 = k0.l_2.a
            // On first composition, restores from the registry when it holds a value for key;
            // otherwise calls init.
            if (remembered === empty) {
                val restoredRaw = registry?.d(key)
                val restored = if (restoredRaw != null) finalSaver.c(restoredRaw) else null
                val initial = restored ?: init.invoke()
                val newHolder = b_2(finalSaver, registry, key, initial, inputs)
                composerImpl.j0(newHolder)
                remembered = newHolder
            }
            val holder = remembered as b_2
            var value: Any? = null
            // The stored value is reused only when inputs equal those recorded with it; otherwise
            // init runs again.
            if (Arrays.equals(inputs, holder.h)) {
                value = holder.g
            }
            if (value == null) {
                value = init.invoke()
            }
            val anyChanged = composerImpl.i(holder) or composerImpl.i(finalSaver) or composerImpl.i(registry) or
                composerImpl.g(key) or composerImpl.i(value) or composerImpl.i(inputs)
            var effect = composerImpl.M()
            // The effect is rebuilt when any tracked argument changed or none was remembered yet.
            if (anyChanged || effect === empty) {
                val newEffect = t0.a_2(holder, finalSaver, registry, key, value, inputs)
                composerImpl.j0(newEffect)
                effect = newEffect
            }
            k0_2.h(effect as o8.a_2, composerImpl)
            return value
        }

        @JvmStatic
        fun publicKeySha256(certificate: X509Certificate): ga.l_2 {
            // encoded is the X.509 SubjectPublicKeyInfo encoding, so the pin follows the key, not
            // the whole certificate.
            val encoded = certificate.publicKey.encoded
            return aa.m_2.u(encoded).c("SHA-256")
        }

        @JvmStatic
        fun withStep(range: d_2, step: Int): u8.b_2 {
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            // Keeps the range's direction: a non-positive f turns the step negative.
            return u8.b_2(range.d, range.e, if (range.f <= 0) -step else step)
        }

        @JvmStatic
        fun rangeUntil(start: Int, end: Int): d_2 {
            // end - 1 would overflow at Int.MIN_VALUE, so d_2.g is returned instead.
            if (end <= Int.MIN_VALUE) {
                return d_2.g
            }
            return d_2(start, end - 1, 1)
        }

        @JvmStatic
        fun itemAxisValue(first: Boolean, layout: y.n_2, index: Int): Int {
            if (first) {
                return ((layout.l as List<*>)[index] as o_2).p
            }
            return ((layout.l as List<*>)[index] as o_2).q
        }

        // Suma los desplazamientos absolutos entre puntos consecutivos; true si el
        // movimiento vertical total es menor que el horizontal (o hay menos de dos puntos).
        @JvmStatic
        fun isMostlyHorizontal(points: ArrayList<*>): Boolean {
            if (points.size >= 2) {
                val deltas: List<c1.b_2>
                if (points.size <= 1) {
                    deltas = emptyList()
                } else {
                    val result = ArrayList<c1.b_2>()
                    var previous = points[0]
                    for (index in 1..points.lastIndex) {
                        val currentItem = points[index]
                        val current = currentItem as c2.o_2
                        val last = previous as c2.o_2
                        val dx = abs(
                            Float.fromBits((last.e().a() shr 32).toInt()) -
                                Float.fromBits((current.e().a() shr 32).toInt()),
                        )
                        val dy = abs(
                            Float.fromBits((last.e().a() and 0xffffffffL).toInt()) -
                                Float.fromBits((current.e().a() and 0xffffffffL).toInt()),
                        )
                        // Each delta packs the bits of |dx| in the high 32 bits and |dy| in the
                        // low 32.
                        val packed = (dx.toRawBits().toLong() shl 32) or (dy.toRawBits().toLong() and 0xffffffffL)
                        result.add(c1.b_2(packed))
                        previous = currentItem
                    }
                    deltas = result
                }
                val total: Long
                if (deltas.size == 1) {
                    total = deltas.first().a_3
                } else {
                    if (deltas.isEmpty()) {
                        s2.a_2.b("Empty collection can't be reduced.")
                    }
                    var accumulator = deltas.first()
                    for (index in 1..deltas.lastIndex) {
                        accumulator = c1.b_2(c1.b_2.e(accumulator.a_3, deltas[index].a_3))
                    }
                    total = accumulator.a_3
                }
                val horizontal = Float.fromBits((total shr 32).toInt())
                // Equal totals give false, and so does a NaN total.
                if (!(Float.fromBits((total and 0xffffffffL).toInt()) < horizontal)) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun convertDurationDouble(value: Double, sourceUnit: c_2, targetUnit: c_2): Double {
            val targetTime = targetUnit.d
            val sourceTime = sourceUnit.d
            val ratio = targetTime.convert(1L, sourceTime)
            // ratio is how many target units one source unit holds; 0 means the target is coarser.
            // Seconds to ms gives 3.0 * 1000, and ms to seconds gives 3.0 / 1000 = 0.003.
            if (ratio > 0L) {
                return value * ratio
            }
            return value / sourceTime.convert(1L, targetTime)
        }

        @JvmStatic
        fun convertDuration(value: Long, sourceUnit: c_2, targetUnit: c_2): Long {
            return targetUnit.d.convert(value, sourceUnit.d)
        }

        @JvmStatic
        fun convertDurationValue(value: Long, sourceUnit: c_2, targetUnit: c_2): Long {
            return targetUnit.d.convert(value, sourceUnit.d)
        }

        @JvmStatic
        fun toBitmap(
            drawable: Drawable,
            config: Bitmap.Config?,
            size: t5.g,
            scale: f_2,
            allowInexactSize: Boolean,
        ): Bitmap {
            if (drawable is BitmapDrawable) {
                val bitmap = drawable.bitmap
                // Reuses the drawable's own bitmap only when its config matches the requested one
                // (ARGB_8888 when none is given or a3.a_2.g rejects it). Inexact size must also be
                // allowed, or the scale multiplier must be exactly 1.0.
                if (bitmap.config == (if (config != null && !a3.a_2.g(config)) config else Bitmap.Config.ARGB_8888)) {
                    if (allowInexactSize) {
                        return bitmap
                    }
                    val width = bitmap.width
                    val height = bitmap.height
                    val original = t5.g.c
                    if (android.support.v4.media.session.c_2.w(
                            width,
                            height,
                            if (size == original) bitmap.width else e_2.d(size.a, scale),
                            if (size == original) bitmap.height else e_2.d(size.b, scale),
                            scale,
                        ) == 1.0
                    ) {
                        return bitmap
                    }
                }
            }
            val mutable = drawable.mutate()
            var width = (mutable as? BitmapDrawable)?.bitmap?.width ?: mutable.intrinsicWidth
            if (width <= 0) {
                // A drawable with no intrinsic size reports -1 and is drawn at 512.
                width = 512
            }
            var height = (mutable as? BitmapDrawable)?.bitmap?.height ?: mutable.intrinsicHeight
            if (height <= 0) {
                height = 512
            }
            val original = t5.g.c
            val multiplier = android.support.v4.media.session.c_2.w(
                width,
                height,
                if (size == original) width else e_2.d(size.a, scale),
                if (size == original) height else e_2.d(size.b, scale),
                scale,
            )
            val targetWidth = (width * multiplier).roundToInt()
            val targetHeight = (multiplier * height).roundToInt()
            val bitmap = Bitmap.createBitmap(
                targetWidth,
                targetHeight,
                if (config == null || a3.a_2.g(config)) Bitmap.Config.ARGB_8888 else config,
            )
            val bounds = mutable.bounds
            val left = bounds.left
            val top = bounds.top
            val right = bounds.right
            val bottom = bounds.bottom
            // Bounds are set to the target size for drawing, then restored so the drawable keeps
            // its own bounds.
            mutable.setBounds(0, 0, targetWidth, targetHeight)
            mutable.draw(Canvas(bitmap))
            mutable.setBounds(left, top, right, bottom)
            return bitmap
        }

        // Escribe en destination, desde offset, los dígitos hexadecimales (dos bytes por byte)
        // de los bytes de value entre startIndex y endIndex.
        @JvmStatic
        fun writeHexBytes(value: Long, destination: ByteArray, offset: Int, startIndex: Int, endIndex: Int) {
            var position = offset
            var byteIndex = 7 - startIndex
            val lastByteIndex = 8 - endIndex
            // When endIndex <= startIndex, nothing is written.
            if (lastByteIndex <= byteIndex) {
                while (true) {
                    // byteIndex counts from the least significant byte, so startIndex 0 reads bits
                    // 56..63. For startIndex 0 and endIndex 2, bytes 7 and 6 are written as four
                    // chars at offset..offset+3.
                    val byteValue = ((value shr (byteIndex shl 3)) and 0xffL).toInt()
                    val hex = x8.d_2.a[byteValue]
                    // Each table entry packs two chars: the high byte goes first, then the low
                    // byte.
                    destination[position] = (hex shr 8).toByte()
                    destination[position + 1] = hex.toByte()
                    position += 2
                    if (byteIndex == lastByteIndex) {
                        return
                    }
                    byteIndex--
                }
            }
        }

        @JvmStatic
        fun resourceName(context: k3.m_2, id: Int): String {
            // Ids up to 0xFFFFFF carry no package byte and print as numbers; ids not found also
            // fall back to the number.
            if (id <= 16777215) {
                return id.toString()
            }
            return try {
                val androidContext = context.a!!
                androidContext.resources.getResourceName(id)
            } catch (e: Resources.NotFoundException) {
                id.toString()
            }
        }

        @JvmStatic
        fun parentChain(destination: w3.u_2): w8.h_2 {
            return w8.j_2.t(destination, o7.a_2(22))
        }

        @JvmStatic
        fun matchesRoute(destination: w3.u_2, routeClass: kotlin.jvm.internal.e_2): Boolean {
            return a4.d_2.b(r_2.T(routeClass)) == destination.e.b
        }
}
