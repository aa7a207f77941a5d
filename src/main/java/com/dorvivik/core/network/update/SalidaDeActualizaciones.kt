package com.dorvivik.core.network.update

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import com.dorvivik.core.network.red.AlmacenDelTunel
import com.dorvivik.core.network.telemetry.NetErrorInterceptor
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.InetAddress
import java.net.Proxy
import java.net.Socket
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.SocketFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tunnel.TunnelMonitor
import okhttp3.Call
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/** Etiqueta de log de las actualizaciones. */
private const val TAG = "ETV_UPDATE"

/**
 * Salidas HTTP del actualizador: clientes por la red pública (fuera de
 * la VPN) y clientes por el túnel, todos limitados al destino permitido.
 */
@Singleton
class SalidaDeActualizaciones @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /**
     * This is null when the service is unavailable, and then redPublica always returns null.
     */
    private val cm: ConnectivityManager? by lazy {
        context.getSystemService(ConnectivityManager::class.java)
    }

    /** Cliente por la red pública, con timeouts cortos. */
    val cliente: OkHttpClient by lazy {
        construir().apply {
            connectTimeout(15, TimeUnit.SECONDS)
            callTimeout(30, TimeUnit.SECONDS)
        }.build()
    }

    /** Cliente de descarga por la red pública: como [cliente] pero con timeouts largos. */
    val clienteDeDescarga: OkHttpClient by lazy {
        construir().apply {
            connectTimeout(30, TimeUnit.SECONDS)
            callTimeout(5, TimeUnit.MINUTES)
            writeTimeout(30, TimeUnit.SECONDS)
        }.build()
    }

    /** Cliente por el túnel, con los mismos timeouts que [cliente]. */
    val clienteTunel: OkHttpClient by lazy {
        construirTunel().apply {
            connectTimeout(15, TimeUnit.SECONDS)
            callTimeout(30, TimeUnit.SECONDS)
        }.build()
    }

    /** Cliente de descarga por el túnel, con los mismos timeouts que [clienteDeDescarga]. */
    val clienteDeDescargaTunel: OkHttpClient by lazy {
        construirTunel().apply {
            connectTimeout(30, TimeUnit.SECONDS)
            callTimeout(5, TimeUnit.MINUTES)
            writeTimeout(30, TimeUnit.SECONDS)
        }.build()
    }

    @Volatile
    var ultimoFalloPublico: IOException? = null
        private set

    /** Por qué camino se sirvió una llamada dual. */
    enum class Camino { PUBLICA, TUNEL }

    /**
     * Builder de la salida pública: sin proxy, DNS y sockets atados a la
     * red pública, y sólo hacia el destino permitido.
     */
    private fun construir(): OkHttpClient.Builder {
        val b = OkHttpClient.Builder()
        b.proxy(Proxy.NO_PROXY)
        // Lookups and sockets ask for the public network each time, so a network change is picked
        // up. With no public network they throw SinRedPublica, an IOException that allows the
        // tunnel retry.
        b.dns(DnsDeLaRedPublica(::redPublica))
        b.socketFactory(SocketsDeLaRedPublica(::redPublica))
        // Registered both ways: the application interceptor checks the original URL before any
        // connection, and the network interceptor checks each redirect hop, so a redirect to
        // another host is also cut.
        b.addInterceptor(SoloElDestino)
        b.addNetworkInterceptor(SoloElDestino)
        b.addInterceptor(NetErrorInterceptor())
        return b
    }

    /**
     * Builder del túnel: red por defecto, sólo hacia el destino permitido
     * y con su propio pool de conexiones.
     */
    private fun construirTunel(): OkHttpClient.Builder {
        val b = OkHttpClient.Builder()
        b.proxy(Proxy.NO_PROXY)
        b.addInterceptor(SoloElDestino)
        b.addNetworkInterceptor(SoloElDestino)
        b.addInterceptor(NetErrorInterceptor())
        // The tunnel clients use a pool of their own, separate from the public clients' pool.
        b.connectionPool(AlmacenDelTunel.nuevo())
        return b
    }

    /**
     * Busca una red pública (no VPN). Devuelve null si no hay ninguna.
     * La selección vive en [RedPublica.elegir].
     */
    fun redPublica(): Network? {
        val connMgr = cm ?: return null
        // If the network list cannot be read, it is treated as empty, and redPublica then finds no
        // network.
        val candidatas = runCatching { connMgr.allNetworks.toList() }
            .getOrElse { error ->
                TunnelMonitor.onNetworkSecurityError(error)
                emptyList()
            }
        return RedPublica.elegir(candidatas) { network ->
            runCatching { connMgr.getNetworkCapabilities(network) }
                .getOrElse { error ->
                    TunnelMonitor.onNetworkSecurityError(error)
                    // A network whose capabilities cannot be read is passed on without
                    // capabilities.
                    null
                }
                ?.let { caps ->
                    RedPublica.Capacidades(
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN),
                        caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                        caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                    )
                }
        }
    }

    /**
     * Espera, mirando cada segundo, a que haya red pública. Con [topeMs]
     * mayor que cero se rinde al vencer ese plazo. Devuelve si hay red.
     */
    suspend fun esperarRedPublica(topeMs: Long = 0L): Boolean {
        // A topeMs of zero or less waits without limit. With 3000, the network is checked about
        // three times, once a second, plus once more at the deadline.
        val vence = if (topeMs > 0L) System.currentTimeMillis() + topeMs else Long.MAX_VALUE
        while (System.currentTimeMillis() < vence) {
            if (hayRedPublica()) return true
            delay(1_000L)
        }
        // There is one last check after the deadline, so a network that appears during the final
        // sleep still counts.
        return hayRedPublica()
    }

    fun hayRedPublica(): Boolean = redPublica() != null

    /** Las llamadas de un bloque [cortable], para poder cortarlas si se cancela. */
    class Llamadas internal constructor() {
        @Volatile
        var cortada: Boolean = false
            private set

        @Volatile
        internal var terminado: Boolean = false

        @Volatile
        private var actual: Call? = null

        /** Corta la llamada en curso, salvo que el bloque ya haya terminado. */
        internal fun cortar() {
            // cortar() sets cortada before cancelling, and nueva() stores the call before reading
            // cortada. A call registered at the same moment as a cut is therefore cancelled by one
            // side or the other.
            if (terminado) return
            cortada = true
            actual?.cancel()
        }

        /** Registra la llamada; si ya se cortó, la cancela enseguida. */
        fun nueva(llamada: Call): Call {
            actual = llamada
            if (cortada) llamada.cancel()
            return llamada
        }

        /** Ejecuta la llamada; si falló por haber sido cortada, lo informa como cancelación. */
        fun ejecutar(llamada: Call): Response =
            try {
                nueva(llamada).execute()
            } catch (error: IOException) {
                // A cancelled call surfaces as an IOException. Rethrowing it as a cancellation
                // makes the coroutine treat it as cancelled rather than failed.
                if (cortada) throw CancellationException("actualizador: llamada cortada").apply {
                    initCause(error)
                }
                throw error
            }
    }

    /**
     * Corre [bloque] y, si la corrutina se cancela mientras tanto, corta
     * la llamada que tenga en curso.
     */
    suspend fun <T> cortable(bloque: suspend (Llamadas) -> T): T {
        val llamadas = Llamadas()
        return coroutineScope {
            // execute() blocks and does not notice coroutine cancellation. This child only wakes
            // when the scope is cancelled, and then cuts the call in progress.
            val vigia = launch(Dispatchers.IO) {
                try {
                    awaitCancellation()
                } finally {
                    llamadas.cortar()
                }
            }
            try {
                bloque(llamadas)
            } finally {
                // This must be set before cancelling vigia, because vigia's finally calls
                // cortar(). Without the flag, a block that ended normally would be marked cortada
                // and its last call cancelled.
                llamadas.terminado = true
                vigia.cancel()
            }
        }
    }

    /**
     * Ejecuta [accion] por [publico]; si falla con un error de E/S y el
     * túnel está arriba, la repite entera por [tunel]. Un destino fuera
     * de la lista no se reintenta. [onCamino] recibe el camino usado.
     */
    fun <T> porLosDosCaminos(
        publico: OkHttpClient,
        tunel: OkHttpClient,
        onCamino: (Camino) -> Unit = {},
        accion: (OkHttpClient) -> T,
    ): T = try {
        accion(publico).also { onCamino(Camino.PUBLICA) }
    } catch (listaBlanca: FueraDeLaLista) {
        throw listaBlanca
    } catch (error: IOException) {
        // This is recorded even when the tunnel retry then succeeds.
        ultimoFalloPublico = error
        if (!tunelArriba()) {
            throw error
        }
        Log.w(
            "ETV_UPDATE",
            "actualizador: la salida p\u00fablica fall\u00f3 (${error.javaClass.simpleName}); se prueba por el t\u00fanel",
        )
        // The action is run again from the start, so it must be repeatable. A tunnel failure
        // propagates to the caller.
        accion(tunel).also { onCamino(Camino.TUNEL) }
    }

    /** Si el túnel está arriba; ante cualquier error, false. */
    fun tunelArriba(): Boolean =
        runCatching { TunnelMonitor.checkTunnelNow() }.getOrDefault(false)

    /** Resolución por la red pública, sólo para el host del destino permitido. */
    class DnsDeLaRedPublica(
        private val red: () -> Network?,
    ) : Dns {
        @Throws(FueraDeLaLista::class, SinRedPublica::class, UnknownHostException::class)
        override fun lookup(hostname: String): List<InetAddress> {
            // A second gate, independent of the interceptors: only the allowed host is ever
            // resolved. The comparison ignores case.
            if (!hostname.equals(
                    ListaDeActualizaciones.destino().host, ignoreCase = true,
                )
            ) {
                throw FueraDeLaLista("nombre")
            }
            val network = red() ?: throw SinRedPublica()
            return network.getAllByName(hostname).toList()
        }
    }

    class FueraDeLaLista(motivo: String) :
        IOException("actualizador: destino no permitido ($motivo)")

    class SinRedPublica : IOException("actualizador: sin red p\u00fablica")

    /** Sockets siempre sobre la red pública, vía su SocketFactory. */
    class SocketsDeLaRedPublica(
        private val red: () -> Network?,
    ) : SocketFactory() {
        @Throws(SinRedPublica::class)
        private fun fabrica(): SocketFactory =
            (red() ?: throw SinRedPublica()).socketFactory

        @Throws(IOException::class)
        override fun createSocket(): Socket = fabrica().createSocket()

        @Throws(IOException::class)
        override fun createSocket(host: String, port: Int): Socket =
            fabrica().createSocket(host, port)

        @Throws(IOException::class)
        override fun createSocket(
            host: String,
            port: Int,
            localHost: InetAddress,
            localPort: Int,
        ): Socket =
            fabrica().createSocket(host, port, localHost, localPort)

        @Throws(IOException::class)
        override fun createSocket(host: InetAddress, port: Int): Socket =
            fabrica().createSocket(host, port)

        @Throws(IOException::class)
        override fun createSocket(
            address: InetAddress,
            port: Int,
            localAddress: InetAddress,
            localPort: Int,
        ): Socket =
            fabrica().createSocket(address, port, localAddress, localPort)
    }

    /** Corta toda petición cuyo destino no esté permitido. */
    object SoloElDestino : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            ListaDeActualizaciones.motivoDelRechazo(request.url)?.let {
                Log.w("ETV_UPDATE", "actualizador: cortado un destino no permitido ($it)")
                throw FueraDeLaLista(it)
            }
            return chain.proceed(request)
        }
    }
}
