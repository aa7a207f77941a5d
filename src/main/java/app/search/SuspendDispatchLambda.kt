package app.search

import androidx.compose.runtime.State
import androidx.navigation.NavController
import app.update.FaseDescarga
import com.dorvivik.core.navigation.DiagnosticoDest
import com.dorvivik.feature.profile.PrimerDiagnosticoViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The app's suspend lambdas that R8 merged, by [kind]; 19: the first diagnostic, once its moment
 * comes (no update card in front: [third] is the card's phase), opens the automatic diagnostic.
 */
class SuspendDispatchLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            19 -> {
                val tarjeta = third as State<*>
                val toca = (first as PrimerDiagnosticoViewModel).esperarSuMomento { tarjeta.value != FaseDescarga.NINGUNA }
                if (toca) (second as NavController).navigate(DiagnosticoDest(automatico = true))
            }
            else -> throw IllegalArgumentException("SuspendDispatchLambda: kind $kind")
        }
    }
}
