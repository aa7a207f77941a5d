package connection

import app.vpn3.CausaTunel
import kotlinx.coroutines.flow.MutableStateFlow
import app.vpn3.Texts as TunnelMessage

/** Lo que propone el aviso de la conexión cifrada. */
enum class MessageAction { REINTENTAR, DAR_PERMISO, ACTIVAR_DE_NUEVO }

/** Tono del aviso: tranquilo los primeros segundos de un corte, después «tardando». */
enum class Tone { TRANQUILA, TARDANDO }

/** Momento (elapsedRealtime) en que se cayó el túnel; null mientras está de pie. */
val tunnelLostSince = MutableStateFlow<Long?>(null)

/** Los textos del aviso de la conexión cifrada para [cause] con [tone]. */
fun messageFor(cause: CausaTunel, tone: Tone): TunnelMessage = when (cause) {
    CausaTunel.CORTADA -> if (tone == Tone.TRANQUILA) {
        TunnelMessage(
            "Reconectando…",
            "La conexión cifrada se ha cortado y se está recuperando sola.",
            MessageAction.REINTENTAR,
            "Reintentar",
            null,
        )
    } else {
        TunnelMessage(
            "La conexión cifrada está tardando",
            "Aún no se ha podido recuperar la conexión cifrada. Se sigue intentando.",
            MessageAction.REINTENTAR,
            "Reintentar",
            "Si no vuelve, reinicia el aparato y el router.",
        )
    }
    CausaTunel.SIN_INTERNET -> TunnelMessage(
        "Sin conexión a internet",
        "Este dispositivo no tiene internet. Revisa el wifi o el cable de red.",
        MessageAction.REINTENTAR,
        "Reintentar",
        "La conexión cifrada volverá sola cuando haya internet.",
    )
    CausaTunel.SIN_PERMISO -> TunnelMessage(
        "Falta el permiso de la conexión cifrada",
        "Android necesita tu permiso para crear la conexión VPN de la aplicación.",
        MessageAction.DAR_PERMISO,
        "Dar permiso",
        null,
    )
    CausaTunel.SIN_CONFIGURACION -> TunnelMessage(
        "Falta la configuración de la conexión cifrada",
        "Este dispositivo no tiene la configuración de su conexión. Actívalo de nuevo con un código.",
        MessageAction.ACTIVAR_DE_NUEVO,
        "Activar de nuevo",
        null,
    )
    CausaTunel.PROVEEDOR_NO_RESPONDE -> TunnelMessage(
        "El servicio no responde",
        "El servidor de la conexión cifrada no contesta. Se sigue intentando.",
        MessageAction.REINTENTAR,
        "Reintentar",
        "Si sigue así, notifica la incidencia.",
    )
}
