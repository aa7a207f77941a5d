package app.vpn3

/** Por qué no está de pie la conexión cifrada, en el orden en que se decide. */
enum class CausaTunel { CORTADA, SIN_INTERNET, SIN_PERMISO, SIN_CONFIGURACION, PROVEEDOR_NO_RESPONDE }
