package com.dorvivik.app

import app.ui4.Brand
import app.ui4.ColorUtils
import com.dorvivik.core.network.panel.marca.MarcaBlanca
import com.dorvivik.core.network.panel.marca.MarcaBlancaDelPanel
import com.dorvivik.core.network.panel.marca.RenovadorDeLaMarcaBlanca
import java.util.concurrent.atomic.AtomicBoolean

/** The name that the brand's collectors use for it. */
typealias WhiteLabelController = BrandingRepository

class BrandingRepository(private val marca: MarcaBlancaDelPanel) {

    companion object {
        /**
         * Returns null when no white label is given or its accent hex fails to parse. A missing or
         * undecodable logo or icon still yields a Brand, with that image null.
         */
        internal fun buildBrandInfo(quien: BrandingRepository, blanca: MarcaBlanca?): Brand? {
            // The logo is sampled toward 1600 by 400 and the icon toward 256 by 256, so large
            // files are not decoded at full size.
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

    val selener = a9.e0_2.a(a9.h0_2.c() + h9.d_2.e)
    val estaCorriendo = AtomicBoolean(false)
    val enMarchaLaSincro = AtomicBoolean(false)
    val cableEntrante = aa.d_2.a(-1, 6, null)
    val renovador =
        RenovadorDeLaMarcaBlanca(
            PageRequest(1),
            androidx.room.k1_2(17),
            CoroutineCallback(this, 1),
            androidx.lifecycle.u0_2(this, 6),
            AppColors(this),
        )
}
