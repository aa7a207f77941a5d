package servicio

import app.settings2.UserSettingsRepository
import app.text.ServiceTextInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Avisos del servicio de la línea, tras el censo del catálogo que guarda la sincronización. */
enum class ServiceContent(val texto: ServiceTextInfo) {
    NO_INCLUYE_NADA(ServiceTextInfo("Tu línea no tiene contenido asignado", "Tu línea está activa, pero no incluye canales, películas ni series.")),
    NO_SE_PUDO_CARGAR(ServiceTextInfo("No se ha podido cargar el contenido", "La última sincronización falló y no hay contenido guardado. Se volverá a intentar.")),
}

/** El título del aviso del servicio, o null si no hay ninguno. */
fun textoDelServicioDe(settings: UserSettingsRepository): Flow<String?> = settings.combineSettings().map { it?.title }
