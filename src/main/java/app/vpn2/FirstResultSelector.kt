package app.vpn2

import kotlinx.coroutines.flow.FlowCollector
import status.Missing
import status.Result

/** Emite el primer resultado distinto de [Missing], o [Missing] si no hay ninguno. */
internal class FirstResultSelector : suspend (FlowCollector<Result>, Array<Result>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Result>, results: Array<Result>) {
        // Array order sets priority. An empty array, or one holding only Missing, yields Missing.
        collector.emit(results.firstOrNull { it != Missing } ?: Missing)
    }
}
