/*
 * Keeps a small marker file describing the running session: screen tag, last pending item, free
 * memory, display state, start time, current step and memory readings. The file is rewritten on
 * each step change, so a file still present at the next launch shows a session that did not end
 * cleanly. checkPreviousSession runs at launch: it reads and deletes the old file, then reports it
 * either as a quick first-run exit after install or as an unknown close. start records the start
 * time, sets the initialized flag, decides once whether this is a new install and writes the first
 * marker; reportStep and setCurrentStep refresh it later. All state lives in volatile companion
 * fields shared by these calls.
 */
package session

import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.ViewModel
import java.io.File
import app.telemetry.ErrorReporter
import app.telemetry.PendingItems
import app.telemetry.Telemetry
import telemetry.StartupClock

// Recuerda en qué paso del arranque iba la app. Deja una marca (paso + memoria) en un archivo
// pequeño en cada cambio de paso. Al arrancar se lee la marca anterior y, si la hay, se informa de ella.
abstract class AppSessionTracker {

    companion object {
        /**
         * Cached marker file at filesDir/etv_sesion_abierta, set by checkPreviousSession or lazily
         * by saveSessionState.
         */
        @JvmField
        @Volatile
        var sessionFile: File? = null

        /**
         * Written as field 0 of the marker; the reporters treat "?" as an unknown screen.
         */
        @JvmField
        @Volatile
        var sessionTag: String = "?"

        /**
         * Raw marker text from the previous launch, or null when no file existed.
         */
        @JvmField
        @Volatile
        var previousSessionRecord: String? = null

        /**
         * Epoch milliseconds set by start and stored as field 4, from which the previous session's
         * length is computed.
         */
        @JvmField
        @Volatile
        var startTime: Long = 0L

        // true = instalación reciente (primera ejecución); false = ya vista; null = no hay seguimiento todavía.
        @JvmField
        @Volatile
        var installChecked: Boolean? = null

        /**
         * Until start sets this, setCurrentStep only stores the step without sampling memory or
         * writing the file.
         */
        @JvmField
        @Volatile
        var initialized = false

        @JvmField
        @Volatile
        var appContext: Context? = null

        /**
         * Step name, optionally with ":<progress>"; "nada" means no step and the reporters drop
         * it.
         */
        @JvmField
        @Volatile
        var currentStep: String = "nada"

        /**
         * Free system memory in MB sampled at the last step change; -1 when unknown.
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
        var startMemMb = 0L

        /**
         * Returns trimmed field 5 of a marker, or null for a null record, fewer than six fields or
         * a blank field; "a|b|1|c|0| carga:50 |" gives "carga:50".
         */
        @JvmStatic
        fun stepFromRecord(record: String?): String? {
            if (record != null) {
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

        // Lee la marca de la sesión anterior, informa de ella y la borra.
        // Devuelve true si la sesión anterior no cerró bien.
        @JvmStatic
        fun checkPreviousSession(app: Context): Boolean {
            val file = File(app.filesDir, "etv_sesion_abierta")
            sessionFile = file
            val exists = runCatching { file.exists() }.getOrDefault(false)
            // Cleared first so a launch without a marker never exposes an earlier record.
            previousSessionRecord = null
            // Primera ejecución tras instalar que terminó antes de 45 s.
            var closedByInstall = false
            if (exists) {
                val record = runCatching { file.readText() }.getOrDefault("")
                previousSessionRecord = record
                val now = System.currentTimeMillis()
                val fields = record.split("|")
                // Only a marker tagged "primera" in field 8 can count as a close caused by the
                // install; a start time 30000 ms ago qualifies, while 50000 ms ago or a negative
                // elapsed time does not.
                if (fields.getOrNull(8)?.trim() == "primera") {
                    val started = fields.getOrNull(4)?.trim()?.toLongOrNull()
                    if (started != null && started > 0L) {
                        val elapsed = now - started
                        closedByInstall = elapsed in 0L..45000L
                    }
                }
                if (closedByInstall) {
                    runCatching {
                        val started = record.split("|").getOrNull(4)?.trim()?.toLongOrNull() ?: now
                        // The screen falls back to "?" when blank; the seconds value is integer
                        // division, so 44999 ms reports 44.
                        val screen = record.split("|").firstOrNull()?.trim()
                            ?.takeIf { !it.isBlank() && it != "?" } ?: "?"
                        Telemetry.sendEvent(
                            "cierre:de_la_instalacion",
                            "reason" to "pantalla=" + screen + ";vuelve_a_los_s=" + (now - started) / 1000L,
                        )
                    }
                } else {
                    // Any other leftover marker is reported as an unknown close cause with a
                    // readable description and parsed parameters; runCatching keeps a telemetry
                    // failure from stopping the launch.
                    runCatching {
                        Telemetry.setCloseCause("desconocida", null, null)
                        Telemetry.reportMessage(
                            describePreviousSession(record, System.currentTimeMillis()),
                            *buildReportParams(record, null),
                        )
                    }
                }
                // Deleting the marker means it is reported once; saveSessionState creates a new
                // one.
                runCatching { file.delete() }
            }
            return exists && !closedByInstall
        }

        // Marca la verificación de instalación como realizada y actualiza el archivo.
        @JvmStatic
        fun start(single: ContextWrapper) {
            startTime = System.currentTimeMillis()
            initialized = true
            // Runs once per process: it compares lastUpdateTime with the value stored in
            // preferences, stores the new value and yields true only on the first launch after an
            // install or update; a zero time, a matching stored value or any exception yields
            // false.
            if (installChecked == null) {
                installChecked = runCatching {
                    val lastUpdated = single.packageManager.getPackageInfo(single.packageName, 0).lastUpdateTime
                    val prefs = single.getSharedPreferences("etv_sesion_de_la_instalacion", Context.MODE_PRIVATE)
                    if (lastUpdated <= 0 || prefs.getLong("instalacion_vista", -1L) == lastUpdated) {
                        false
                    } else {
                        prefs.edit().putLong("instalacion_vista", lastUpdated).commit()
                        true
                    }
                }.getOrDefault(false)
            }
            // Writes this session's first marker, tagged "primera" when installChecked is true.
            saveSessionState(single)
        }

        /**
         * True at the first letter or character with code 128 or above; empty text gives false.
         */
        @JvmStatic
        fun containsLetter(text: String): Boolean {
            for (index in 0 until text.length) {
                val character = text[index]
                if (character.code >= 128 || Character.isLetter(character)) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun buildReportParams(record: String?, systemInfo: String?): Array<Pair<String, Any?>> {
            // The step "nada" counts as no step, so neither paso= nor memMb is reported for it.
            val step = stepFromRecord(record)?.takeUnless { it == "nada" }
            val memory = memoryFromRecord(record)
            val freeMemory = memory.first
            val appMemory = memory.second
            // motivo comes from the text before the first colon: a prefix "comparacion" collapses
            // to that word, a value in ErrorReporter.MOTIVOS passes through, anything else is
            // null.
            val reason = stepFromRecord(record)?.substringBefore(':')?.trim()?.takeIf { it.isNotEmpty() }?.let {
                when {
                    it.startsWith("comparacion") -> "comparacion"
                    ErrorReporter.MOTIVOS.contains(it) -> it
                    else -> null
                }
            }
            // "carga:75" gives 75; "carga" gives null because substringAfter returns the empty
            // default, and values outside 0..100 are dropped.
            val count = stepFromRecord(record)?.substringAfter(':', "")?.toIntOrNull()?.takeIf { it in 0..100 }
            val memMb = if (step == null || freeMemory < 0L) null else freeMemory
            val appMb = if (appMemory < 0L) null else appMemory
            val parts = ArrayList<String>()
            if (step != null) {
                val cleanStep = step.trim().takeIf { it.isNotEmpty() && it != "?" }
                if (cleanStep != null) {
                    // The step keeps letters, digits, '_' and ':', cut to 40 characters; app
                    // memory is added only after a valid step.
                    parts.add("paso=" + cleanStep.filter { it.isLetterOrDigit() || it == '_' || it == ':' }.take(40))
                    if (appMb != null) {
                        parts.add("app=" + appMb + "MB")
                    }
                }
            }
            if (systemInfo != null && !systemInfo.isBlank()) {
                parts.add("sis=" + systemInfo.filter { it.isDigit() || it == ':' || it == '-' }.take(60))
            }
            // Step "carga:50" with app memory 120 and no system info gives
            // "paso=carga:50;app=120MB"; with no parts the reason is null.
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
            // An index outside the text throws the string's own index exception before this check.
            if (text[index] != '-') {
                throw IllegalArgumentException("Expected '-' (hyphen) at index $index, but was '${text[index]}'")
            }
        }

        /**
         * Clamps into [minimum, maximum], so 7.5 in 0..5 gives 5.0; an inverted range throws, and
         * NaN fails both comparisons and is returned unchanged. The Float, Int and Long versions
         * follow the same rule.
         */
        @JvmStatic
        fun coerceDouble(value: Double, minimum: Double, maximum: Double): Double {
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

        /**
         * Uses the declared no-argument constructor; a missing, inaccessible or abstract-class
         * constructor becomes a RuntimeException, while a class that is not a ViewModel fails at
         * the cast.
         */
        @JvmStatic
        fun createViewModel(modelClass: Class<*>): ViewModel {
            try {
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
            // A missing or blank field becomes "?"; a present field is returned untrimmed.
            val field = fields.getOrNull(index)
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
            // A missing, unparsable or future start gives "duracion desconocida"; otherwise whole
            // minutes, so 150000 ms gives "2 min abierta".
            val started = fields.getOrNull(4)?.trim()?.toLongOrNull() ?: 0L
            val duration = if (started > 0L && now >= started) {
                "${(now - started) / 60000L} min abierta"
            } else {
                "duracion desconocida"
            }
            val step = fields.getOrNull(5)?.trim()?.takeUnless { it.isBlank() || it == "nada" }
            var stepText = ""
            if (step != null) {
                // The memory part is added only when field 6 is a non-negative number.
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
            // The step is stored even before start, so the first marker written by start already
            // contains it.
            currentStep = step
            val context = appContext
            if (context == null || !initialized) return
            freeMemMb = getAvailableMemoryMb(context)
            appMemMb = runCatching {
                // The second value in statm is the resident page count; times 4096 over 1048576
                // gives MB for 4 KiB pages, so 30720 pages gives 120; any read or parse error
                // gives -1.
                File("/proc/self/statm").readText().trim().split(' ')[1].toLong() * 4096L / 1048576L
            }.getOrDefault(-1L)
            saveSessionState(context)
        }

        @JvmStatic
        fun reportStep(step: String, progress: Int?) {
            var value = step
            if (progress != null) {
                // Progress is clamped, then floored to a multiple of 25: 60 gives 50, 150 gives
                // 100, so each step has at most five progress values.
                value = step + ":" + coerceInt(progress, 0, 100) / 25 * 25
            }
            // An unchanged step text skips sampling and the file write.
            if (value == currentStep) return
            setCurrentStep(value)
        }

        @JvmStatic
        fun saveSessionState(context: Context) {
            val applicationContext = context.applicationContext
            appContext = applicationContext ?: context
            var file = sessionFile
            if (file == null) {
                file = File(context.filesDir, "etv_sesion_abierta")
                sessionFile = file
            }
            runCatching {
                val screen = sessionTag
                // The last pending item is read under the PendingItems.INSTANCE lock; "reposo"
                // when the list is empty.
                val activity = synchronized(PendingItems.INSTANCE) { PendingItems.items.lastOrNull() ?: "reposo" }
                val freeMemory = getAvailableMemoryMb(context).toString()
                val display = if (StartupClock.started) "con_pantalla" else "sin_pantalla"
                val started = startTime
                val step = currentStep
                val stepFreeMemory = freeMemMb
                val stepAppMemory = appMemMb
                val installTag = if (installChecked == true) "primera" else ""
                // listOfNotNull drops the empty install tag, so the marker has eight fields
                // normally and nine with "primera", matching the indexes read by
                // checkPreviousSession, describePreviousSession and memoryFromRecord; any write
                // failure is swallowed.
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

        @JvmStatic
        fun unsupportedSaveMessage(value: Any?): String {
            return value.toString() + " cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it to rememberSaveable()."
        }

        // Memoria libre y memoria de la app (MB) anotadas con el paso; -1 si faltan.
        @JvmStatic
        fun memoryFromRecord(record: String?): Pair<Long, Long> {
            // A null record yields (-1, -1); fields 6 and 7 of "…|300|120" give (300, 120).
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
            mi.availMem / 1048576
        }.getOrDefault(-1L)
    }
}
