package app.settings

/** The dialog open over the settings screen: [PinFlow] or one of the objects below. */
interface SettingsPage

object DialogoBorrarHistorial : SettingsPage

object DialogoBorrarCache : SettingsPage

object DialogoCiudad : SettingsPage

/** What the PIN dialog does. */
enum class PinMode { ACTIVAR, DESACTIVAR, CAMBIAR }
