package com.dorvivik.core.network.panel.devices

/**
 * Política de gestión de dispositivos: solo el dispositivo principal gestiona los
 * demás, según el rol que marca [Device.isPrimary].
 */
object DeviceManagementPolicy {
    /**
     * roleHint returns these values. Only an explicit isPrimary of true or false gives a role. A
     * null flag, or no entry marked isThisDevice, gives null, and canManage then gives false.
     */
    const val ROLE_PRIMARY = "primary"
    const val ROLE_SECONDARY = "secondary"

    /** Este dispositivo: el primero marcado con [Device.isThisDevice]. */
    fun thisDevice(items: List<Device>): Device? = items.firstOrNull { it.isThisDevice == true }

    /** Solo gestiona quien es el dispositivo principal. */
    fun canManage(items: List<Device>): Boolean = thisDevice(items)?.isPrimary == true

    /** Nunca se revoca al principal, a este mismo dispositivo ni a uno sin `peerId`. */
    fun canRevoke(items: List<Device>, target: Device): Boolean =
        canManage(items) && target.isPrimary != true && target.isThisDevice != true && target.peerId != null

    /** Se puede añadir si no hay límites, no hay techo (max 0) o aún no se ha llegado al máximo. */
    fun puedeAnadir(limits: DeviceLimits?): Boolean =
        limits == null || limits.max <= 0 || limits.current < limits.max

    /** Rol de este dispositivo, o null si no se conoce. */
    fun roleHint(items: List<Device>): String? =
        thisDevice(items)?.isPrimary?.let { if (it) ROLE_PRIMARY else ROLE_SECONDARY }
}
