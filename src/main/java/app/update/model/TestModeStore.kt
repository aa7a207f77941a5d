package app.update.model

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Programa de pruebas
 *
 * Interruptor del modo de pruebas. Persiste en SharedPreferences a través del
 * contexto de aplicación y proyecta el estado a `activeFlow`.
 */
object TestModeStore {
    /**
     * Changed by setEnabled, and synchronised with the stored value whenever isEnabled reads
     * preferences successfully.
     */
    private val activeState = MutableStateFlow(false)

    /**
     * Estado observable del modo de pruebas.
     */
    val activeFlow: StateFlow<Boolean> = activeState.asStateFlow()

    /**
     * Programa de pruebas
     *
     * Indica si el modo de pruebas está activo; false si no se puede leer.
     */
    fun isEnabled(context: Context): Boolean = runCatching {
        // Any exception while reading the preference yields false instead of reaching the caller.
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_ACTIVE, false)
    }.onSuccess { activeState.value = it }.getOrDefault(false)

    /**
     * Programa de pruebas
     *
     * Guarda el estado del modo de pruebas y emite el nuevo valor al flujo,
     * aunque no se haya podido guardar.
     */
    fun setEnabled(context: Context, enabled: Boolean) {
        runCatching {
            // commit blocks until written; both its boolean result and any thrown exception are
            // discarded.
            context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_ACTIVE, enabled)
                .commit()
        }
        activeState.value = enabled
    }

    private const val PREFERENCES_NAME = "etv_programa_pruebas"
    private const val KEY_ACTIVE = "activo"
}
