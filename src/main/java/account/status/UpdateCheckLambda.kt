package account.status

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/** Cuerpo de corrutina que espera la siguiente petición de [requests]. */
fun awaitRequest(requests: Channel<*>): suspend CoroutineScope.() -> Unit = {
    requests.receive()
}
