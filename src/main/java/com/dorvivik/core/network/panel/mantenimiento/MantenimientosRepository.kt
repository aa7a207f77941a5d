/*
 * Keeps the current maintenance list in a StateFlow and saves the raw service DTOs as JSON in a
 * private preferences file. The stored JSON is loaded at most once, behind a double-checked flag,
 * and converted with ReglasDeMantenimiento.deLista. anotar converts new DTOs, then publishes and
 * saves them only when the converted list changes.
 */
package com.dorvivik.core.network.panel.mantenimiento

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * La lista de mantenimientos del servicio, guardada en sus propias preferencias.
 */
@Singleton
class MantenimientosRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
) {
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    /**
     * Captures the generic List<MantenimientoDto> type so Gson can read the stored array back.
     */
    private val tipo: Type = object : TypeToken<List<MantenimientoDto>>() {}.type
    @Volatile private var leido = false

    private val _lista = MutableStateFlow<List<Mantenimiento>>(emptyList())
    val lista: StateFlow<List<Mantenimiento>> = _lista.asStateFlow()

    init { leerUnaVez() }

    private fun leerUnaVez() {
        if (leido) return
        synchronized(this) {
            if (leido) return
            // The flag is set before parsing, so a failed or corrupt read is never retried.
            leido = true
            runCatching {
                prefs.getString(CLAVE, null)?.let { texto ->
                    val dtos: List<MantenimientoDto> = gson.fromJson(texto, tipo)
                    _lista.value = ReglasDeMantenimiento.deLista(dtos)
                }
            }
        }
    }

    fun actual(): List<Mantenimiento> {
        leerUnaVez()
        return _lista.value
    }

    /**
     * Anota la lista que ha dado el servicio. `null` es que no viene el campo (no se cambia); `[]`
     * es que no hay ninguno (se quitan).
     */
    @Synchronized
    fun anotar(dtos: List<MantenimientoDto>?) {
        leerUnaVez()
        dtos ?: return
        val nueva = ReglasDeMantenimiento.deLista(dtos)
        // Compares the converted lists, so DTOs that convert to the same result skip both the emit
        // and the write.
        if (nueva == _lista.value) return // Sin cambios, no se guarda.
        _lista.value = nueva
        // Saves the raw DTOs, not the converted list; a thrown error is swallowed, and the flow
        // keeps the new list.
        runCatching { prefs.edit().putString(CLAVE, gson.toJson(dtos.toList())).apply() }
    }

    @Synchronized
    fun borrarTodo() {
        _lista.value = emptyList()
        // leido is not reset, so the cleared file is never read again.
        prefs.edit().clear().apply()
    }

    private companion object {
        const val TAG = "ETV_MANT"
        const val PREFS = "mantenimientos"
        const val CLAVE = "lista"
    }
}
