package app.settings

import com.dorvivik.feature.home.settings.ConfiguracionViewModel

internal suspend fun SettingsTaskCoroutine(caseIndex: Int, vm: ConfiguracionViewModel) {
    // Any index other than 0 or 1, negative ones included, clears the cubo.
    when (caseIndex) {
        // Vaciar caché de imágenes y refrescar los datos de la caché.
        0 -> { vm.imageCache.limpiarTodo(); vm.refrescarCache() }
        // Borrar historial.
        1 -> { vm.historial.clearHistory() }
        // Dejar vacío el cubo guardado.
        else -> { vm.repo.setCuboRango("") }
    }
}
