/*
 * Wraps either a repository manifest fetch or a catalog load as a no-argument suspend block: kind
 * picks the call, and withCopy either picks the manifest variant or is passed through to the
 * catalog load.
 */
package app.update

import catalogo.Pestana
import com.dorvivik.core.network.update.UpdateRepository
import com.dorvivik.feature.catalog.CatalogViewModel

// kind 0 y 1: descarga del manifiesto; cualquier otro valor: carga del catálogo.
internal class ManifestFetchLambda(
    private val kind: Int,
    private val withCopy: Boolean,
    private val target: Any,
    private val payload: Any,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = when (kind) {
        0, 1 -> {
            val repo = target as UpdateRepository
            // The casts are checked only when invoke runs, so a wrong target or payload type
            // throws ClassCastException then, not at construction.
            if (withCopy) repo.fetchManifest(payload as String) else repo.fetchManifestSinCopia(payload as String)
        }
        else -> (target as CatalogViewModel).cargarDentro(payload as Pestana, withCopy)
    }
}
