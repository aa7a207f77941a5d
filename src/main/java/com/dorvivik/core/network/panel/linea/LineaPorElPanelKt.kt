@file:JvmName("LineaPorElPanelKt")

package com.dorvivik.core.network.panel.linea

/**
 * Cabecera con la que se manda la marca al panel.
 */
internal const val CABECERA_MARCA = "X-Etv-Marca"
