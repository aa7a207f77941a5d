package com.dorvivik.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.network.diagnostico.Diagnostico
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import javax.inject.Inject

@HiltViewModel
class DiagnosticoViewModel @Inject constructor(
    private val diagnostico: Diagnostico,
) : ViewModel() {

    @Volatile
    private var abierta = false

    /**
     * `true` en cuanto el diagnóstico llegó al panel.
     */
    val llegaAlProveedor = diagnostico.llegoAlPanel.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        false,
    )

    /**
     * Abre el diagnóstico. Solo la PRIMERA vez arranca las pruebas, y solo si no hay unas en
     * curso; el resto del tiempo es seguro llamarlo todas las veces que haga falta.
     */
    fun abrir(automatico: Boolean) {
        // Only the first call per ViewModel counts. Later calls, such as when the screen
        // reappears, never restart the tests, even after a run ends.
        if (abierta) return
        abierta = true
        if (!diagnostico.enCurso) diagnostico.empezar(automatico)
    }

    /**
     * Skips both the abierta and enCurso checks, and always passes automatico = false.
     */
    fun repetir() = diagnostico.empezar(automatico = false)

    fun cancelar() = diagnostico.cancelar()

    val estado get() = diagnostico.estado
}
