package reset

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/** One step of a sign-out, run by name. */
class ResetStep(val name: String, val block: suspend () -> Unit)

/** The steps of a sign-out in the order they run. */
object ResetSteps {
    val NOMBRES = listOf(
        "avisar_panel", "datos_de_cuenta", "preferencias", "claves", "info_de_cuenta", "avisos",
        "programa_de_pruebas", "sesion_en_memoria", "tunel_abajo", "tunel_config",
    )
}

/** Which steps ran and which of them failed. */
class ResetReport(val ejecutados: List<String>, val fallidos: List<String>)

/**
 * Runs a sign-out's steps one after another: a failing step is reported to [onFailure] and the
 * next ones still run. [inFlight] holds the run in progress, changed under [lock].
 */
class TaskRunner(val scope: CoroutineScope, private val onFailure: (String, Throwable) -> Unit) {
    val lock = Any()

    @Volatile
    var inFlight: Deferred<ResetReport>? = null

    suspend fun runSteps(steps: List<ResetStep>): ResetReport {
        val ejecutados = ArrayList<String>()
        val fallidos = ArrayList<String>()
        for (step in steps) {
            ejecutados += step.name
            runCatching { step.block() }.onFailure {
                if (it is CancellationException) throw it
                fallidos += step.name
                onFailure(step.name, it)
            }
        }
        return ResetReport(ejecutados, fallidos)
    }
}
