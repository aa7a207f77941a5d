package app.update

import com.dorvivik.core.network.update.UpdateManifest
import com.dorvivik.core.network.update.UpdateRepository

internal class TestManifestLambda(
    private val urlNormal: String,
    private val repository: UpdateRepository,
) : suspend () -> UpdateManifest? {
    override suspend fun invoke(): UpdateManifest? {
        // Solo URLs https con ruta: el manifiesto de pruebas está junto al normal.
        val baseCanal =
            urlNormal.takeIf { it.startsWith("https://") && it.substringAfter("https://").contains('/') }
        // The last path segment is replaced, so .../canal/manifest.json becomes
        // .../canal/manifest-pruebas.json. Otherwise this returns null without a request.
        return baseCanal?.let { repository.fetchManifestDePruebas("${it.substringBeforeLast('/')}/manifest-pruebas.json") }
    }
}
