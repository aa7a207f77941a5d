package app.retry

/** The panel's state of this device. */
enum class DeviceState { ACTIVO, BLOQUEADO, CADUCADO, DESVINCULADO, REVOCADO }
