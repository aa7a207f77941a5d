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

// Recuerda en qué paso del arranque iba la app. Deja una marca (paso + memoria) en un archivo
// pequeño en cada cambio de paso. Al arrancar se lee la marca anterior y, si la hay, se informa de ella.
abstract class AppSessionTracker {

    companion object {
        @JvmField
        @Volatile
        var sessionFile: File? = null

        @JvmField
        @Volatile
        var sessionTag: String = "?"

        @JvmField
        @Volatile
        var previousSessionRecord: String? = null

        @JvmField
        @Volatile
        var startTime: Long = 0L

        // true = instalación reciente (primera ejecución); false = ya vista; null = no hay seguimiento todavía.
        @JvmField
        @Volatile
        var installChecked: Boolean? = null

        @JvmField
        @Volatile
        var initialized = false

        @JvmField
        @Volatile
        var appContext: Context? = null

        /**
         * "nada" means no step reached yet; reports drop it.
         */
        @JvmField
        @Volatile
        var currentStep: String = "nada"

        /**
         * -1 until the first setCurrentStep measures it.
         */
        @JvmField
        @Volatile
        var freeMemMb: Long = -1L

        @JvmField
        @Volatile
        var appMemMb: Long = -1L

        @JvmField
        @Volatile
        var lastSaveTime = 0L

        @JvmField
        @Volatile
        var database: m0_2? = null

        @JvmField
        @Volatile
        var startMemMb = 0L

        @JvmStatic
        fun mainAxisSize(item: o_2, orientation: o0_2): Int {
            // item.o packs two ints. Vertical reads the low 32 bits; any other orientation reads
            // the high 32.
            return (if (orientation == o0_2.Vertical) item.o and 0xffffffffL else item.o shr 32).toInt()
        }

        @JvmStatic
        fun stepFromRecord(record: String?): String? {
            if (record != null) {
                // Field 5 of the record; null when it is missing or blank.
                val field = record.split("|").getOrNull(5)
                if (field != null) {
                    val step = field.trim()
                    if (!step.isBlank()) {
                        return step
                    }
                }
            }
            return null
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

        // Lee la marca de la sesión anterior, informa de ella y la borra.
        // Devuelve true si la sesión anterior no cerró bien.
        @JvmStatic
        fun checkPreviousSession(app: DorviVikApp): Boolean {
            val file = File(app.filesDir, "etv_sesion_abierta")
            // Set here so that saveSessionState writes to this same file.
            sessionFile = file
            val exists = runCatching { file.exists() }.getOrDefault(false)
            previousSessionRecord = null
            // Primera ejecución tras instalar que terminó antes de 45 s.
            var closedByInstall = false
            // With no file, previousSessionRecord stays null and the method returns false.
            if (exists) {
                // An unreadable file counts as an empty record. It is still reported as an unclean
                // close, with every field shown as "?".
                val record = runCatching { file.readText() }.getOrDefault("")
                previousSessionRecord = record
                val now = System.currentTimeMillis()
                val fields = record.split("|")
                if (fields.getOrNull(8)?.trim() == "primera") {
                    val started = fields.getOrNull(4)?.trim()?.toLongOrNull()
                    if (started != null && started > 0L) {
                        val elapsed = now - started
                        // Only a first run after install whose start lies 0 to 45000 ms ago
                        // counts. A start in the future (negative elapsed) or older than 45 s is
                        // reported as an unknown close.
                        closedByInstall = elapsed in 0L..45000L
                    }
                }
                if (closedByInstall) {
                    runCatching {
                        // Re-reads field 4 because the earlier value is scoped to the if. It is
                        // present here, since closedByInstall required it.
                        val started = record.split("|").getOrNull(4)?.trim()?.toLongOrNull() ?: now
                        val screen = record.split("|").firstOrNull()?.trim()
                            ?.takeIf { !it.isBlank() && it != "?" } ?: "?"
                        Telemetry.logEvent(
                            "cierre:de_la_instalacion",
                            "reason" to "pantalla=" + screen + ";vuelve_a_los_s=" + (now - started) / 1000L,
                        )
                    }
                } else {
                    runCatching {
                        Telemetry.setCloseCause("desconocida", null, null)
                        Telemetry.reportMessage(
                            describePreviousSession(record, System.currentTimeMillis()),
                            *buildReportParams(record, null),
                        )
                    }
                }
                // The marker is deleted in both branches, so one abnormal end is reported only
                // once.
                runCatching { file.delete() }
            }
            // A close inside the install window returns false even though the file was found.
            return exists && !closedByInstall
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

        // Marca la verificación de instalación como realizada y actualiza el archivo.
        @JvmStatic
        fun markInstallSeen(single: ContextWrapper) {
            // startTime is set before saving, so field 4 of the new record holds this launch's
            // start. checkPreviousSession measures the 45 s window from that value.
            startTime = System.currentTimeMillis()
            initialized = true
            // Decided once per process; later calls only refresh the record.
            if (installChecked == null) {
                installChecked = runCatching {
                    val lastUpdated = single.packageManager.getPackageInfo(single.packageName, 0).lastUpdateTime
                    val prefs = single.getSharedPreferences("etv_sesion_de_la_instalacion", Context.MODE_PRIVATE)
                    // An unknown update time, or one already stored, means no fresh install. Only
                    // a new lastUpdateTime yields true.
                    if (lastUpdated <= 0 || prefs.getLong("instalacion_vista", -1L) == lastUpdated) {
                        false
                    } else {
                        // commit() blocks until written, so a crash right after does not tag the
                        // next launch as fresh again.
                        prefs.edit().putLong("instalacion_vista", lastUpdated).commit()
                        true
                    }
                }.getOrDefault(false)
            }
            saveSessionState(single)
        }

        @JvmStatic
        fun containsLetter(text: String): Boolean {
            for (index in 0 until text.length) {
                val character = text[index]
                // Any non-ASCII char counts, even if it is not a letter.
                if (character.code >= 128 || Character.isLetter(character)) {
                    return true
                }
            }
            return false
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
        fun buildReportParams(record: String?, systemInfo: String?): Array<Pair<String, Any?>> {
            // "nada" is the initial currentStep, meaning no step was reached. It yields no paso
            // and no memMb.
            val step = stepFromRecord(record)?.takeUnless { it == "nada" }
            val memory = memoryFromRecord(record)
            val freeMemory = memory.first
            val appMemory = memory.second
            // motivo is the step text before ':'. Any "comparacion…" prefix collapses to
            // "comparacion"; other names pass only if CloseReasons.known lists them.
            val reason = stepFromRecord(record)?.substringBefore(':')?.trim()?.takeIf { it.isNotEmpty() }?.let {
                when {
                    it.startsWith("comparacion") -> "comparacion"
                    CloseReasons.known.contains(it) -> it
                    else -> null
                }
            }
            // count is the suffix written by reportStep, accepted only within 0..100: "load:75"
            // gives 75, "load" gives null.
            val count = stepFromRecord(record)?.substringAfter(':', "")?.toIntOrNull()?.takeIf { it in 0..100 }
            val memMb = if (step == null || freeMemory < 0L) null else freeMemory
            val appMb = if (appMemory < 0L) null else appMemory
            val parts = ArrayList<String>()
            if (step != null) {
                val cleanStep = step.trim().takeIf { it.isNotEmpty() && it != "?" }
                if (cleanStep != null) {
                    // Keeps letters, digits, '_' and ':', capped at 40 chars, so a step never
                    // contains the ';' that joins the parts.
                    parts.add("paso=" + cleanStep.filter { it.isLetterOrDigit() || it == '_' || it == ':' }.take(40))
                    // App memory is added only together with a usable step.
                    if (appMb != null) {
                        parts.add("app=" + appMb + "MB")
                    }
                }
            }
            if (systemInfo != null && !systemInfo.isBlank()) {
                // Keeps only digits, ':' and '-', capped at 60 chars.
                parts.add("sis=" + systemInfo.filter { it.isDigit() || it == ':' || it == '-' }.take(60))
            }
            val joined = if (parts.isEmpty()) null else parts.joinToString(";")
            return arrayOf<Pair<String, Any?>>(
                "motivo" to reason,
                "count" to count,
                "memMb" to memMb,
                "reason" to joined,
            )
        }

        @JvmStatic
        fun checkHyphenAt(index: Int, text: String) {
            if (text[index] != '-') {
                throw IllegalArgumentException("Expected '-' (hyphen) at index $index, but was '${text[index]}'")
            }
        }

        @JvmStatic
        fun coerceDouble(value: Double, minimum: Double, maximum: Double): Double {
            // A NaN value passes through unchanged, since both comparisons are false.
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun coerceFloat(value: Float, minimum: Float, maximum: Float): Float {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun coerceInt(value: Int, minimum: Int, maximum: Int): Int {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun coerceLong(value: Long, minimum: Long, maximum: Long): Long {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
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

        @JvmStatic
        fun createViewModel(modelClass: Class<*>): ViewModel {
            try {
                // Requires a no-argument constructor; reflective failures are wrapped in
                // RuntimeException.
                val instance = modelClass.getDeclaredConstructor().newInstance()
                return instance as ViewModel
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }

        @JvmStatic
        fun fieldOrUnknown(index: Int, fields: List<String>): String {
            val field = fields.getOrNull(index)
            // Blank and missing fields both print as "?".
            if (field != null && !field.isBlank()) {
                return field
            }
            return "?"
        }

        // Texto legible sobre la sesión anterior que no cerró bien.
        @JvmStatic
        fun describePreviousSession(record: String, now: Long): String {
            val fields = record.split("|")
            val screen = fieldOrUnknown(0, fields)
            val activity = fieldOrUnknown(1, fields)
            val freeMemory = fieldOrUnknown(2, fields)
            val display = fieldOrUnknown(3, fields)
            val started = fields.getOrNull(4)?.trim()?.toLongOrNull() ?: 0L
            // A start of 0, or a clock that went backwards, gives "duracion desconocida". A
            // session open 10.5 minutes shows "10 min abierta".
            val duration = if (started > 0L && now >= started) {
                (now - started) / 60000L + " min abierta"
            } else {
                "duracion desconocida"
            }
            val step = fields.getOrNull(5)?.trim()?.takeUnless { it.isBlank() || it == "nada" }
            var stepText = ""
            if (step != null) {
                // Negative values are left out; -1 marks memory that was not measured.
                val memoryAtStep = fields.getOrNull(6)?.trim()?.toLongOrNull()?.takeIf { it >= 0L }
                val memoryText = if (memoryAtStep != null) " con " + memoryAtStep + "MB libres al empezarlo" else ""
                stepText = " paso " + step + memoryText
            }
            return "la anterior no cerro bien en " + screen + " durante " + activity + " con " + freeMemory +
                "MB libres (arranque " + display + ", " + duration + ")" + stepText
        }

        // Lee memoria, anota el paso y vuelve a guardar la marca.
        @JvmStatic
        fun setCurrentStep(step: String) {
            currentStep = step
            val context = appContext
            // Before initialized is set and a context is known, only the in-memory step changes.
            // The next save still writes it.
            if (context == null || !initialized) return
            freeMemMb = getAvailableMemoryMb(context)
            appMemMb = runCatching {
                // Field 1 of /proc/self/statm is resident pages, counted here as 4096 bytes each:
                // 25600 pages gives 100 MB. The value is -1 if the file can't be read or parsed.
                File("/proc/self/statm").readText().trim().split(' ')[1].toLong() * 4096L / 1048576L
            }.getOrDefault(-1L)
            saveSessionState(context)
        }

        @JvmStatic
        fun reportStep(step: String, progress: Int?) {
            var value = step
            if (progress != null) {
                // Progress is clamped to 0..100 and floored to a multiple of 25. For example, 67
                // becomes "step:50", so a step has at most five suffixes.
                value = step + ":" + coerceInt(progress, 0, 100) / 25 * 25
            }
            // An unchanged value returns early, so repeated progress inside one bucket does not
            // rewrite the file.
            if (value == currentStep) return
            setCurrentStep(value)
        }

        @JvmStatic
        fun saveSessionState(context: Context) {
            val applicationContext = context.applicationContext
            // Keeps the application context so setCurrentStep can save later without a context
            // being passed.
            appContext = applicationContext ?: context
            var file = sessionFile
            if (file == null) {
                file = File(context.filesDir, "etv_sesion_abierta")
                sessionFile = file
            }
            // Any failure while building or writing the record is swallowed, so tracking never
            // throws to the caller.
            runCatching {
                val screen = sessionTag
                // Reads the last pending item under the same lock that guards PendingItems.items;
                // the value is "reposo" when the list is empty.
                val activity = synchronized(PendingItems.lock) { PendingItems.items.lastOrNull() ?: "reposo" }
                val freeMemory = getAvailableMemoryMb(context).toString()
                val display = if (UpdateTracker.hasScreen) "con_pantalla" else "sin_pantalla"
                val started = startTime
                val step = currentStep
                val stepFreeMemory = freeMemMb
                val stepAppMemory = appMemMb
                val installTag = if (installChecked == true) "primera" else ""
                // Field order is the record format read back by index elsewhere: 0 screen, 1
                // activity, 2 free MB, 3 display, 4 start ms, 5 step, 6 step free MB, 7 step app
                // MB, 8 "primera". listOfNotNull drops the install tag when it is empty, so field
                // 8 exists only on a fresh install.
                file.writeText(
                    listOfNotNull(
                        screen,
                        activity,
                        freeMemory,
                        display,
                        started.toString(),
                        step,
                        stepFreeMemory.toString(),
                        stepAppMemory.toString(),
                        installTag.ifEmpty { null },
                    ).joinToString("|"),
                )
            }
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
        fun unsupportedSaveMessage(value: Any?): String {
            return value.toString() + " cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it to rememberSaveable()."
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

        // Memoria libre y memoria de la app (MB) anotadas con el paso; -1 si faltan.
        @JvmStatic
        fun memoryFromRecord(record: String?): Pair<Long, Long> {
            // A null record yields (-1, -1).
            val fields = record?.split("|") ?: emptyList()
            val freeMemory = fields.getOrNull(6)?.trim()?.toLongOrNull() ?: -1L
            val appMemory = fields.getOrNull(7)?.trim()?.toLongOrNull() ?: -1L
            return Pair(freeMemory, appMemory)
        }

        @JvmStatic
        fun getAvailableMemoryMb(single: Context): Long = runCatching {
            val am = single.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            // availMem is in bytes, at 1048576 bytes per MB. The result is -1 when the service
            // call fails.
            mi.availMem / 1048576
        }.getOrDefault(-1L)
    }
}
