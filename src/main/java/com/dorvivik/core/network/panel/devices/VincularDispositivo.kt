package com.dorvivik.core.network.panel.devices

/**
 * Qué hay que hacer con el botón "Vincular dispositivo" desde este aparato.
 *
 * Vive en código y no en el layout para que, como función pura, se pueda probar
 * cada rama sin un emulador ni una tele con panel.
 */
object VincularDispositivo {

    /**
     * A pure result for the caller to act on, and none of these cases is an error.
     */
    sealed interface Destino {
        /** Se puede pedir código: la lista aún no se ha cargado, o este aparato es
         *  el principal y la cuenta tiene sitio. */
        data object PedirCodigo : Destino

        /** La lista indica el principal, pero esta instalación no figura en ella. */
        data object NoReconocido : Destino

        /** Este aparato figura, pero el principal es otro. */
        data object NoPrincipal : Destino

        /** Ningún dispositivo de la lista indica si es el principal. */
        data object NoDisponible : Destino

        /** La cuenta ya tiene todos los dispositivos que admite. Un estado, no un error. */
        data class CupoLleno(val current: Int, val max: Int) : Destino
    }

    /**
     * The order matters: the list being loaded, then primary info existing, then this device being
     * found, then it being primary, then the quota.
     */
    fun alPulsar(items: List<Device>, limits: DeviceLimits?, listaCargada: Boolean): Destino {
        // Sin lista cargada no se bloquea: se deja pedir el código.
        if (!listaCargada) return Destino.PedirCodigo
        // This is checked before thisDevice, so a list without primary info yields NoDisponible
        // even when this install is missing from it.
        if (items.none { it.isPrimary != null }) return Destino.NoDisponible
        val este = DeviceManagementPolicy.thisDevice(items) ?: return Destino.NoReconocido
        // An isPrimary of null counts as not primary.
        if (este.isPrimary != true) return Destino.NoPrincipal
        // Con un máximo conocido y alcanzado, la cuenta no admite más dispositivos.
        if (limits != null && limits.max > 0 && limits.current >= limits.max) {
            // For example, current 5 and max 5 gives CupoLleno(5, 5), while a max of 0 or less
            // never blocks.
            return Destino.CupoLleno(limits.current, limits.max)
        }
        return Destino.PedirCodigo
    }
}
