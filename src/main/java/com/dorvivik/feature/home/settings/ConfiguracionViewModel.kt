package com.dorvivik.feature.home.settings

import app.dranebex.ImageCache
import app.pinlock.PinLockManager
import app.searchhistory.HistoryRepository
import app.settings.SettingsCopyLambda
import app.settings.SettingsMergeLambda
import app.settings.SettingsValues
import app.settings2.TextSizePrefs
import app.settings2.UserSettings
import app.telemetry.Telemetry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.app.ImageCacheManager
import com.dorvivik.core.network.weather.GeocodeResult
import com.dorvivik.core.network.weather.WeatherRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Centro de configuración local. Cada ajuste se guarda con [guardar]; los
 * valores que muestra la UI salen de [valores].
 */
@HiltViewModel
class ConfiguracionViewModel @Inject constructor(
    private val repo: UserSettings,
    private val weatherRepository: WeatherRepository,
    private val tamanoDelTexto: TextSizePrefs,
    private val imageCache: ImageCache,
    private val historial: HistoryRepository,
    val controlParental: PinLockManager,
) : ViewModel() {

    /**
     * Valores efectivos para la UI (textos y conmutadores), combinados de
     * todas las fuentes de ajustes.
     */
    val valores: StateFlow<SettingsValues> = combine(
        combine(repo.liveBufferProfile, repo.bufferProfile, repo.llenarDeConfiguracion,
            repo.audioPreferido, repo.subtitulosPreferidos, SettingsCopyLambda()),
        combine(repo.superBannerMs, controlParental.settings,
            repo.searchHistoryEnabled, repo.isWeatherWidgetVisible, repo.weatherCity) { a, b, c, d, e -> listOf(a, b, c, d, e) },
        combine(
            repo.imageCacheMaxBytes, repo.inactivityTimeoutMinutes,
            tamanoDelTexto.sizeState, repo.pasoDirectoHdmi) { a, b, c, d -> listOf(a, b, c, d) },
        SettingsMergeLambda(),
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SettingsValues())

    /** Guarda un ajuste: lo anota en [Telemetry] y ejecuta su [accion]. */
    private fun guardar(clave: String, valor: String, accion: suspend () -> Unit) {
        // Each save runs in its own coroutine, and telemetry is logged before the action. Two
        // quick saves are not ordered against each other once either suspends.
        viewModelScope.launch {
            Telemetry.logSetting(clave, valor)
            accion()
        }
    }

    /** Sugerencias de ciudad al escribir: nombre y coordenadas. */
    private val _ciudades = MutableStateFlow<List<GeocodeResult>>(emptyList())
    val ciudades: StateFlow<List<GeocodeResult>> = _ciudades.asStateFlow()
    private val _buscandoCiudad = MutableStateFlow(false)
    val buscandoCiudad: StateFlow<Boolean> = _buscandoCiudad.asStateFlow()
    private var ciudadJob: Job? = null

    /** Caché de imágenes del device: USADO (lo que ocupa en disco) + TOPE MÁXIMO
     *  (la mitad de libre + lo que ocupa la carpeta, entre 100 MB y 8 GB). */
    private val _cacheUsada = MutableStateFlow(0L)
    val cacheUsada: StateFlow<Long> = _cacheUsada.asStateFlow()
    private val _cacheTopeMaximo = MutableStateFlow(0L)
    val cacheTopeMaximo: StateFlow<Long> = _cacheTopeMaximo.asStateFlow()

    init {
        refrescarCache()
    }

    /** Recalcula USADO y TOPE MÁXIMO. */
    fun refrescarCache() {
        // Requires the bound ImageCache to be an ImageCacheManager. Any other implementation fails
        // this cast, and this code also runs from init.
        val cacheManager = imageCache as ImageCacheManager
        // Reports 0 when there is no loader or no disk cache.
        _cacheUsada.value = cacheManager.cached?.diskCache?.size ?: 0L
        val contexto = cacheManager.appContext
        val carpeta = File(contexto.cacheDir, "image_cache")
        // Any error while walking the folder counts as 0 bytes used.
        val ocupado = runCatching {
            carpeta.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
        }.getOrDefault(0L)
        val libre = runCatching { contexto.cacheDir.usableSpace }.getOrDefault(0L)
        // The folder size is added because that space already belongs to the cache. For example, 3
        // GB free plus 1 GB used gives 2 GB. 100 MB plus 50 MB gives 75 MB, which is raised to 100
        // MB. 20 GB free gives 10 GB, which is capped at 8 GB.
        _cacheTopeMaximo.value = minOf(
            8L * 1024 * 1024 * 1024,
            maxOf(100L * 1024 * 1024, (libre.coerceAtLeast(0L) + ocupado.coerceAtLeast(0L)) / 2),
        )
    }

    /** Busca ciudades para el texto escrito (mínimo 2 letras). */
    fun buscarCiudad(texto: String) {
        // Cancels the previous search so a slower, older result cannot overwrite suggestions for
        // newer text.
        ciudadJob?.cancel()
        val s = texto.trim()
        // Text shorter than two characters after trimming clears the suggestions at once without a
        // request.
        if (s.length < 2) {
            _ciudades.value = emptyList()
            _buscandoCiudad.value = false
            return
        }
        ciudadJob = viewModelScope.launch {
            _buscandoCiudad.value = true
            _ciudades.value = weatherRepository.searchCities(s)
            _buscandoCiudad.value = false
        }
    }

    /** Cancela la búsqueda en curso y vacía las sugerencias. */
    fun limpiarCiudades() {
        ciudadJob?.cancel()
        _ciudades.value = emptyList()
        _buscandoCiudad.value = false
    }

    fun ciudadDelPerfil() { guardar("ciudad", "perfil") { repo.useProfileCity() } }

    /** Guarda la ciudad elegida con sus coordenadas; sin latitud, longitud o
     *  nombre no hace nada. */
    fun elegirCiudad(r: GeocodeResult) {
        // If any field is missing, it returns before saving anything or clearing the suggestions.
        val la = r.latitude ?: return
        val lo = r.longitude ?: return
        val n = r.name ?: return
        guardar("ciudad", "elegida") { repo.saveLocation(n, la, lo) }
        limpiarCiudades() // la elegida se queda de valor; la búsqueda no insiste
    }

    /** Minutos de inactividad. */
    fun inactividad(min: Int) = guardar("inactividad_min", "$min") { repo.setInactivityTimeout(min) }
    /**
     * Logged in whole seconds, so 7500 ms is logged as "7".
     */
    fun cartel(ms: Long) = guardar("cartel_s", "${ms / 1000}") { repo.setPosterDuration(ms) }
    fun margenDirecto(v: String) = guardar("margen_directo", v) { repo.setLiveTimeshift(v) }
    fun margenPeliculas(v: String) = guardar("margen_vod", v) { repo.setMovieTimeshift(v) }
    fun subtitulos(v: String) = guardar("subtitulos", v) { repo.setSubtitleLang(v) }
    fun idiomaAudio(v: String) = guardar("audio", v) { repo.setPreferredLanguage(v) }
    /**
     * Logs directly instead of going through guardar. A failure is returned as a Result and not
     * thrown.
     */
    fun pinCambiado(que: String): Result<Unit> = runCatching { Telemetry.logSetting("pin", que) }

    /** Tope de la caché en bytes; 0 o menos es "máximo". */
    fun cacheMax(bytes: Long) {
        // Integer division truncates: 536870912 bytes is logged as "512mb", and anything under 1
        // MB as "0mb". Only the log label is rounded; repo receives the exact bytes.
        val valor = if (bytes <= 0L) "maximo" else "${bytes / 1024 / 1024}mb"
        guardar("cache", valor) { repo.setCacheMax(bytes) }
    }

    fun guardarHistorial(valor: Boolean) = guardar("historial", if (valor) "si" else "no") {
        repo.setGuardarHistorial(valor)
    }

    fun llenarPantalla(valor: Boolean) = guardar("formato", if (valor) "llenar" else "ajustada") {
        repo.setLlenarPantalla(valor)
    }

    /** Tamaño del texto. */
    fun tamanoTexto(v: String) { guardar("tamano_texto", v) { tamanoDelTexto.setSize(v) } }

    /** Vacía la caché de imágenes y actualiza la cifra. */
    fun borrarCache() { guardar("cache", "borrada") { imageCache.clear(); refrescarCache() } }

    /** Borra el historial de búsquedas local (dispositivo). */
    fun borrarHistorial() { guardar("historial", "borrado") { historial.clear() } }

    /** Toggle "Sonido por HDMI". */
    fun sonidoHdmi(valor: Boolean) = guardar("sonido_hdmi", if (valor) "si" else "no") {
        repo.setHdmiSound(valor)
    }

    /**
     * Guarda la opción elegida en la fila [clave]. "cartel" llega en segundos; los valores
     * numéricos que no se leen y las claves desconocidas no hacen nada.
     */
    fun cambiarAjuste(clave: String, valor: String) {
        when (clave) {
            "cache" -> valor.toLongOrNull()?.let { cacheMax(it) }
            "formato" -> llenarPantalla(valor == "llenar")
            "margen_directo" -> margenDirecto(valor)
            "margen_vod" -> margenPeliculas(valor)
            "tamano_texto" -> tamanoTexto(valor)
            "subtitulos" -> subtitulos(valor)
            "sonido_hdmi" -> sonidoHdmi(valor == "si")
            "audio" -> idiomaAudio(valor)
            "tiempo" -> mostrarTiempo(valor == "si")
            "cartel" -> valor.toLongOrNull()?.let { cartel(it * 1000) }
            "inactividad" -> valor.toIntOrNull()?.let { inactividad(it) }
            "historial" -> guardarHistorial(valor == "si")
            else -> Unit
        }
    }

    /** Guarda el PIN nuevo (al activarlo o cambiarlo). */
    fun guardarPin(pin: String) {
        viewModelScope.launch {
            controlParental.guardarPin(pin)
            pinCambiado("guardado")
        }
    }

    /** Quita el PIN, comprobando antes el actual. */
    fun quitarPin(pin: String) {
        viewModelScope.launch {
            if (controlParental.clearLockout(pin)) pinCambiado("desactivado")
        }
    }

    /** Toggle "Mostrar tiempo". */
    fun mostrarTiempo(valor: Boolean) = guardar("tiempo", if (valor) "si" else "no") {
        repo.setMostrarTiempo(valor)
    }

}
