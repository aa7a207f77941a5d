package guide

import kotlinx.coroutines.flow.MutableStateFlow

/** Valores de la guía que las pantallas observan. */
object SettingsFlows {
    /** Sube cada vez que una guía nueva sustituye a la vigente. */
    val guideRenewalCount = MutableStateFlow(0)
}
