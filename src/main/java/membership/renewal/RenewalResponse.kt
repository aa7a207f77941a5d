package membership.renewal

/** Respuesta del cliente al aviso de renovación, tal como se recuerda. */
enum class RenewalResponse { NINGUNA, RENOVAR_PEDIDA, BAJA_CONFIRMADA, YA_RENOVADA }
