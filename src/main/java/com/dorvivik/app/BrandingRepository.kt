/*
 * Turns the panel's white label into a Brand and keeps it renewed in the background. load first
 * reads the saved label on the IO dispatcher and applies it. Any exception there is only logged by
 * its class name, and start is called either way. start launches four coroutines, kinds 0 to 3, on
 * one shared IO scope, and a compare-and-set flag lets that happen once. The companion's
 * buildBrandInfo maps a MarcaBlanca to a Brand, or gives null when there is no label or its accent
 * does not parse.
 */
package com.dorvivik.app

import android.util.Log

import app.ui4.Brand
import app.ui4.ColorUtils
import com.dorvivik.core.network.panel.marca.MarcaBlanca
import com.dorvivik.core.network.panel.marca.MarcaBlancaDelPanel
import com.dorvivik.core.network.panel.marca.RenovadorDeLaMarcaBlanca
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrandingRepository(val marca: MarcaBlancaDelPanel) {

    companion object {
        /**
         * A missing logo or icon file only leaves that bitmap null, and the Brand is still built.
         * The logo is decoded with the sizes 1600 and 400, and the icon with 256 for both.
         */
        internal fun buildBrandInfo(quien: BrandingRepository, blanca: MarcaBlanca?): Brand? {
            val logoPleno = 1600
            val logoPctMin = 400
            val iconoLado = 256
        val marca = quien.marca
        val blanca = blanca ?: return null
        val nombreDelProveedor = blanca.nombre
        val acentoHex = blanca.acento
        val logoFichero = marca.ficheroQueSePinta(blanca, "logo")
        val iconoFichero = marca.ficheroQueSePinta(blanca, "icono")
        // sin un acento válido no hay marca que pintar
        val acento = ColorUtils.parseHexColor(acentoHex) ?: return null
        val logo = logoFichero?.let {
            ColorUtils.decodeSampledBitmap(it, logoPleno, logoPctMin)
        }
        val icono = iconoFichero?.let {
            ColorUtils.decodeSampledBitmap(it, iconoLado, iconoLado)
        }
        return Brand(nombreDelProveedor, acento, logo, icono)
        }
    }

    /**
     * SupervisorJob keeps one failing child from cancelling the other launched coroutines in this
     * scope.
     */
    val selener = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val estaCorriendo = AtomicBoolean(false)
    val enMarchaLaSincro = AtomicBoolean(false)
    /**
     * CONFLATED keeps at most one pending signal, so several renewal requests sent before one is
     * read collapse into one.
     */
    val cableEntrante = Channel<Unit>(Channel.CONFLATED)
    val renovador =
        RenovadorDeLaMarcaBlanca(
            PageRequest(1),
            androidx.room.k1_2(17),
            CoroutineCallback(this, 1),
            androidx.lifecycle.u0_2(this, 6),
            AppColors(this),
        )

    private val aplicarLaMarca = AppColors(this)

    /** Applies the saved white label at the start (a failure is logged), then starts its renewal. */
    suspend fun load() {
        // The saved label is loaded before it is applied, so a loading failure skips applying it.
        runCatching {
            withContext(Dispatchers.IO) { marca.cargarLaGuardada() }
            aplicarLaMarca()
        }.exceptionOrNull()?.let { Log.w("ETV_MARCA", "marca guardada: " + it.javaClass.simpleName) }
        start()
    }

    /**
     * Starts the white label's background work once: the periodic renewal, the signs that the
     * tunnel or the network came back, and the renewals they ask for.
     */
    fun start() {
        // The flag is never reset here, so later or concurrent calls return without launching
        // anything.
        if (!estaCorriendo.compareAndSet(false, true)) return
        for (kind in 0..3) selener.launch { StartupTasksAction(kind, this@BrandingRepository) }
    }
}
