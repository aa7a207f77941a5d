package com.dorvivik.core.network.panel.avisos

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.devicekey.DeviceIdentity
import app.devicekey.SecureStore
import app.telemetry.EventQueue
import app.telemetry.Telemetry
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository
import com.dorvivik.core.network.panel.mantenimiento.ReglasDeMantenimiento
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.time.Instant
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tunnel.TunnelMonitor


/**
 * Etiqueta de log de los avisos.
 */
private const val TAG = "ETV_AVISOS"

/**
 * DataStore de los avisos al proveedor.
 */
internal val Context.avisosStore by preferencesDataStore(name = "avisos_al_proveedor")

/**
 * These key names are persisted, so renaming one orphans stored data. Both values are JSON
 * strings.
 */
internal val KEY_CONFIG = stringPreferencesKey("config_json")
internal val KEY_COLA = stringPreferencesKey("cola_json")
/**
 * (contenidoClave) ya avisados, con el día (dedupe persistente de cortes).
 */
internal val KEY_CORTES_AVISADOS = stringPreferencesKey("cortes_avisados")

/**
 * Los avisos de incidencias al panel: su configuración (`GET <panel>/clients/me/avisos/config`), el
 * envío (`POST <panel>/clients/me/avisos`) y la cola de los que no pudieron salir, que se drena
 * al volver el túnel, cada minuto con el túnel arriba, o por la puerta del panel sin él.
 */
@Singleton
class AvisosRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: AvisosApiService,
    private val secureStore: SecureStore,
    private val gson: Gson,
    val mantenimientosRepo: MantenimientosRepository,
    private val colaDeRegistro: EventQueue,
    private val identidad: DeviceIdentity,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val candado = Mutex()

    private val _config = MutableStateFlow<ConfigDeAvisos?>(null)
    /** La última configuración de avisos del panel (null hasta la primera lectura). */
    val config: StateFlow<ConfigDeAvisos?> = _config.asStateFlow()

    /** El último fallo de reproducción que apuntó el reproductor, para el aviso que se mande después. */
    val ultimoFallo = MutableStateFlow<ErrorDelAviso?>(null)

    /** Hasta cuándo no se vuelve a drenar, tras un aviso retenido. */
    @Volatile private var pausaHastaMs = 0L

    init {
        scope.launch {
            runCatching { context.avisosStore.data.first()[KEY_CONFIG] }.getOrNull()
                ?.let { runCatching { gson.fromJson(it, ConfigDeAvisos::class.java) }.getOrNull() }
                ?.let { if (_config.value == null) _config.value = it }
            launch { TunnelMonitor.tunnelFlow.collect(AvisosFlowCollector(this@AvisosRepository)) }
            launch { avisosPollingLoop(this@AvisosRepository) }
        }
    }

    private suspend fun panel(): String? =
        runCatching { secureStore.getString("active_panel_url") }.getOrNull()?.trimEnd('/')?.takeIf { it.isNotBlank() }

    /** Lee la configuración del panel y la guarda; sin panel o sin respuesta se queda la anterior. */
    suspend fun refrescar() {
        val base = panel() ?: return
        try {
            val r = api.config("$base/clients/me/avisos/config")
            val leida = r.body()
            if (r.isSuccessful && leida != null) {
                _config.value = leida
                context.avisosStore.edit { it[KEY_CONFIG] = gson.toJson(leida) }
            } else if (!ReglasDeAvisos.elPanelNoLosTiene(r.code())) {
                Log.w(TAG, "config de avisos: HTTP ${r.code()}")
            }
        } catch (e: IOException) {
            Log.w(TAG, "config de avisos: sin red (${e.javaClass.simpleName})")
        }
    }

    /** Si el tipo está activo y tiene motivos que ofrecer. */
    fun tipoActivo(tipo: TipoDeAviso): Boolean = ReglasDeAvisos.tipoActivo(_config.value, tipo)

    /** Hasta cuándo un mantenimiento bloquea los avisos de [tipo] sobre [canal], o null si no lo hay. */
    fun bloqueoPorMantenimiento(tipo: TipoDeAviso, canal: String?, ahora: Instant = Instant.now()): Instant? =
        ReglasDeMantenimiento.bloqueoDeNotificacion(mantenimientosRepo.actual(), _config.value?.bloqueados, tipo, canal, ahora)

    /**
     * Notifica una incidencia sobre [objetivo]. Con [motivo] la elige el usuario; sin él es
     * automática y va a donde diga la configuración. Sin túnel, o si el panel la retiene, queda
     * en la cola.
     */
    suspend fun enviar(objetivo: ObjetivoDeAviso, motivo: MotivoDeAviso? = null, alcance: AlcanceDeSerie? = null): ResultadoDelAviso {
        if (_config.value == null) refrescar()
        val conf = _config.value
        val referencia = ReglasDeAvisos.nuevaReferencia()
        val momento = Instant.now()
        if (motivo == null && ReglasDeAvisos.destino(conf, objetivo.tipo) != ReglasDeAvisos.Destino.PANEL) {
            runCatching { Telemetry.logAction("aviso:${objetivo.tipo.clave}:$referencia") }
            return ReglasDeAvisos.registrada(referencia, momento)
        }
        if (motivo != null && !ReglasDeAvisos.tipoActivo(conf, objetivo.tipo)) {
            return ResultadoDelAviso.Rechazado(ReglasDeAvisos.TEXTO_RECHAZO_GENERICO)
        }
        val t = alcance as? AlcanceDeSerie.Temporada
        val e = alcance as? AlcanceDeSerie.Episodio
        val aviso = AvisoAEnviar(
            tipo = objetivo.tipo.clave,
            contenidoClave = ReglasDeAvisos.clave(objetivo, alcance),
            contenidoNombre = ReglasDeAvisos.nombre(objetivo, alcance),
            motivo = motivo?.clave ?: "automatico",
            dispositivo = DispositivoDelAviso(Build.MODEL, Build.DEVICE, "Android ${Build.VERSION.RELEASE}"),
            appVersion = version(),
            errorReproductor = objetivo.errorReproductor,
            detalle = (objetivo.detalle ?: DetalleDelAviso()).copy(
                temporada = t?.numero ?: e?.temporada ?: objetivo.detalle?.temporada,
                episodio = e?.numero ?: objetivo.detalle?.episodio,
                dispositivo = runCatching { identidad.getDeviceKey() }.getOrNull(),
            ),
            creadoEnAppAt = momento.toString(),
            referencia = referencia,
            registro = registro(),
            automatico = motivo == null,
        )
        return mandarOEncolar(aviso, conf, objetivo.tipo, momento)
    }

    /**
     * La incidencia automática de cortes repetidos de un título: una al día por contenido, y
     * solo si los avisos automáticos de su tipo van al panel.
     */
    suspend fun notificarCortes(tipo: TipoDeAviso, contenidoClave: String, nombre: String, cortes: Int, detalle: String) {
        val dia = LocalDate.now().toString()
        val (diaAvisado, avisadas) = sync.SyncUtils.parseAvisados(context.avisosStore.data.first()[KEY_CORTES_AVISADOS])
        if (diaAvisado == dia && contenidoClave in avisadas) return
        if (_config.value == null) refrescar()
        val conf = _config.value
        if (ReglasDeAvisos.destino(conf, tipo) != ReglasDeAvisos.Destino.PANEL) return
        val aviso = AvisoAEnviar(
            tipo = tipo.clave,
            contenidoClave = contenidoClave,
            contenidoNombre = nombre.take(200),
            motivo = "cortes_intermitentes",
            appVersion = version(),
            detalle = DetalleDelAviso(cortes = cortes, codigoError = detalle.take(60)),
            creadoEnAppAt = Instant.now().toString(),
            referencia = ReglasDeAvisos.nuevaReferencia(),
            pantalla = ReglasDeAvisos.PANTALLA_CORTES,
            registro = registro(),
            automatico = true,
        )
        mandarOEncolar(aviso, conf, tipo, Instant.now())
        context.avisosStore.edit { it.setCortesAvisados(it[KEY_CORTES_AVISADOS].orEmpty(), dia, contenidoClave) }
    }

    private suspend fun mandarOEncolar(aviso: AvisoAEnviar, conf: ConfigDeAvisos?, tipo: TipoDeAviso, momento: Instant): ResultadoDelAviso {
        val referencia = aviso.referencia
        if (!TunnelMonitor.checkTunnelNow()) {
            encolar(aviso)
            return ReglasDeAvisos.enCola(conf, referencia, momento)
        }
        val (codigo, motivo, cuerpo) = mandar(aviso)
        return when {
            codigo in 200..299 -> {
                _config.value = ReglasDeAvisos.restarUno(_config.value, tipo)
                ReglasDeAvisos.enviado(conf, ReglasDeAvisos.referenciaTrasEnviar(referencia ?: "", cuerpo), momento)
            }
            ReglasDeAvisos.trasEnviar(codigo, motivo) == ReglasDeAvisos.TrasEnviar.QUITAR ->
                ResultadoDelAviso.Rechazado(ReglasDeAvisos.textoDelRechazo(codigo ?: 0))
            else -> {
                encolar(aviso)
                ReglasDeAvisos.enCola(conf, referencia, momento)
            }
        }
    }

    /** Manda un aviso: el código (null sin respuesta), el motivo del panel y el cuerpo de la respuesta. */
    private suspend fun mandar(aviso: AvisoAEnviar): Triple<Int?, String?, Map<String, Any?>?> {
        val base = panel() ?: return Triple(null, null, null)
        return try {
            val r = api.enviar("$base/clients/me/avisos", aviso)
            val motivo = if (r.isSuccessful) null else ReglasDeAvisos.motivoDelProblema(runCatching { r.errorBody()?.string() }.getOrNull())
            Triple(r.code(), motivo, r.body())
        } catch (e: IOException) {
            Log.w(TAG, "aviso: sin red (${e.javaClass.simpleName})")
            Triple(null, null, null)
        }
    }

    /** Los eventos recientes del registro de la app, saneados, con el estado del túnel. */
    private fun registro(): RegistroTecnico? = runCatching {
        val eventos = ReglasDeAvisos.eventosDelRegistro(colaDeRegistro.readStored(400), System.currentTimeMillis(), AvisosRegistroSanitizer())
        RegistroTecnico(ContextoDelAviso(tunel = if (TunnelMonitor.checkTunnelNow()) "arriba" else "caido"), eventos)
    }.getOrNull()

    private fun version(): String? = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull()

    private suspend fun leerCola(): List<AvisoAEnviar> =
        runCatching { context.avisosStore.data.first()[KEY_COLA] }.getOrNull()
            ?.let { runCatching { gson.fromJson<List<AvisoAEnviar>>(it, AvisosRepositoryColaTipo().type) }.getOrNull() }
            .orEmpty().filterNotNull()

    private suspend fun guardarCola(cola: List<AvisoAEnviar>) {
        context.avisosStore.edit { it[KEY_COLA] = gson.toJson(cola) }
    }

    private suspend fun encolar(aviso: AvisoAEnviar) = candado.withLock {
        guardarCola(ReglasDeAvisos.encolar(leerCola(), aviso))
    }

    /**
     * Manda la cola en orden mientras haya túnel; para en el primero que el panel retiene y no
     * vuelve a probar hasta que pase su espera.
     */
    suspend fun drenar() = candado.withLock {
        val ahora = System.currentTimeMillis()
        if (ahora < pausaHastaMs || !TunnelMonitor.checkTunnelNow()) return@withLock
        val cola = leerCola().toMutableList()
        while (cola.isNotEmpty()) {
            val aviso = cola.first()
            val (codigo, motivo, _) = mandar(aviso)
            if (ReglasDeAvisos.trasEnviar(codigo, motivo) == ReglasDeAvisos.TrasEnviar.GUARDAR_Y_PARAR) {
                val fin = bloqueoPorMantenimiento(TipoDeAviso.entries.firstOrNull { it.clave == aviso.tipo } ?: TipoDeAviso.SERVICIO, aviso.contenidoClave)
                pausaHastaMs = ahora + ReglasDeAvisos.esperaTrasRetener(codigo, motivo, fin?.toEpochMilli(), ahora)
                break
            }
            cola.removeAt(0)
            guardarCola(cola)
        }
    }

    /** Los primeros [cuantos] avisos de la cola, para la puerta del panel. */
    suspend fun colaParaLaPuerta(cuantos: Int): List<AvisoAEnviar> = leerCola().take(cuantos)

    /** Quita de la cola los avisos con estas referencias (los que la puerta dio por terminados). */
    suspend fun quitarDeLaCola(referencias: Set<String>) = candado.withLock {
        if (referencias.isNotEmpty()) guardarCola(leerCola().filterNot { it.referencia in referencias })
    }

    /** Olvida la configuración, la cola y los cortes avisados. */
    suspend fun borrarTodo() = candado.withLock {
        context.avisosStore.edit { it.borrarTodo() }
        _config.value = null
        pausaHastaMs = 0L
    }
}
