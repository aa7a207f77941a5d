/*
 * Runs one of several deferred actions chosen by an integer kind, each using three captured values
 * that invoke casts to the types that kind expects. Many branches build an IncidenciaDeError with
 * a screen and an ErrorDelAviso stamped with Instant.now() in ISO-8601 text, then pass it to a
 * captured reporting callback. The others drive catalog, home, account, loading and update view
 * models, or write Compose state in a fixed order before or after those calls. Kind 0 returns the
 * value of cancelarApertura, and every other kind returns Unit. A wrong pairing of kind and values
 * throws ClassCastException at invoke time.
 */
package com.dorvivik.core.network.cargador

import java.time.Instant

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import activation.ActivationErrorState
import app.boot.UpdateButtonState
import catalog.CatalogItem
import app.catalog.CatalogRow
import catalog.CatalogTab
import app.schedule.ActivationStatus
import servicio.ServiceContent
import app.text.ServiceTextInfo
import app.ui4.PendingResultGate
import app.ui4.SharedKeySet

import com.dorvivik.core.network.central.CentralError
import com.dorvivik.core.network.panel.avisos.ErrorDelAviso
import com.dorvivik.core.network.panel.avisos.IncidenciaDeError
import com.dorvivik.core.network.panel.avisos.PantallaDeError
import com.dorvivik.core.network.panel.mantenimiento.Mantenimiento
import com.dorvivik.core.network.panel.mantenimiento.SeccionDelServicio
import com.dorvivik.core.network.update.InstallPermissionGuide
import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.home.HomeViewModel
import com.dorvivik.feature.home.NotificationCenterViewModel
import com.dorvivik.feature.profile.MiCuentaViewModel
import com.dorvivik.feature.splash.InitialLoadViewModel
import com.dorvivik.feature.update.ApkUpdateManager

import s9.r0_2
import v4.r_2
import w9.j_2

/** Deferred action with three captured values; [kind] selects what is done with them. */
class CargadorDispatchFunction(val target: Any?, val secondary: Any?, val tertiary: Any?, val kind: Int) :
    Function0<Any?> {
    /**
     * Casts to function types and generic MutableState are unchecked under erasure, so wrong
     * element types fail only where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Kinds outside 0 to 12 fall to the else branch, which treats target as an
        // UpdateButtonState.
        return when (kind) {
            0 -> FuenteRemotaHttp.cancelarApertura(target as j_2, secondary as FuenteRemotaHttp, tertiary as r0_2)
            1 -> {
                val alReportar = target as (IncidenciaDeError) -> Unit
                val pantalla = secondary as PantallaDeError
                val error = tertiary as CentralError?
                alReportar.invoke(
                    IncidenciaDeError(
                        pantalla = pantalla,
                        error = ErrorDelAviso(
                            codigo = error?.let { it::class.simpleName },
                            ts = Instant.now().toString(),
                        ),
                    ),
                )
                Unit
            }
            2 -> {
                val pantalla = target as PantallaDeError
                val estado = secondary as ActivationErrorState
                // Reports the simple class name of the activation error.
                r_2.c(tertiary as (IncidenciaDeError) -> Unit, pantalla, estado.error::class.simpleName)
                Unit
            }
            3 -> {
                val info = target as ServiceTextInfo?
                val alReportar = secondary as (IncidenciaDeError) -> Unit
                val servicio = tertiary as String
                val titulo = info?.title
                val sinContenido = t4.a_2.G(ServiceContent.NO_INCLUYE_NADA)
                // Kotlin == treats two nulls as equal, so a missing title also counts as empty
                // when the reference content or its title is null. For example, a null info
                // against a reference title "X" gives NO_SE_PUDO_CARGAR.
                val vacio = titulo == sinContenido?.title
                val pantalla = if (vacio) PantallaDeError.SERVICIO_SIN_CONTENIDO
                else PantallaDeError.SERVICIO_NO_SE_HA_PODIDO_CARGAR
                val codigo = if (vacio) "NO_INCLUYE_NADA" else "NO_SE_PUDO_CARGAR"
                alReportar.invoke(
                    IncidenciaDeError(
                        pantalla = pantalla,
                        error = ErrorDelAviso(
                            codigo = codigo,
                            cine = "cine:$servicio",
                            ts = Instant.now().toString(),
                        ),
                    ),
                )
                Unit
            }
            4 -> {
                val model = target as CatalogViewModel
                val alElegir = secondary as (CatalogItem) -> Any?
                val alVerTodos = tertiary as (CatalogRow) -> Any?
                val casilla = model.enLaCasilla()
                // With no focused cell nothing happens. An item goes to alElegir; a cell with no
                // item goes to alVerTodos only when esVerTodos is true.
                if (casilla != null) {
                    val fila = casilla.first as CatalogRow
                    val item = casilla.second as CatalogItem?
                    if (item != null) {
                        alElegir.invoke(item)
                    } else if (model.esVerTodos()) {
                        alVerTodos.invoke(fila)
                    }
                }
                Unit
            }
            5 -> {
                val model = target as CatalogViewModel
                val pestana = secondary as CatalogTab
                (tertiary as MutableState<CatalogTab?>).value = null
                model.cambiarAPestana(pestana)
                Unit
            }
            6 -> {
                val origen: State<*> = target as MutableState<*>
                val destino = secondary as MutableState<ActivationStatus?>
                val abierto = tertiary as MutableState<Boolean>
                // Copies the current status into the destination before opening it.
                destino.value = origen.value as ActivationStatus?
                abierto.value = true
                Unit
            }
            7 -> {
                val model = target as HomeViewModel
                val notificaciones = secondary as NotificationCenterViewModel
                val volver = tertiary as MutableState<Boolean>
                // The current flag value is passed before the flag is reset to false, and only
                // then are notifications refreshed.
                model.alVolver(volver.value)
                volver.value = false
                notificaciones.refrescar()
                Unit
            }
            8 -> {
                val gate = target as PendingResultGate
                val accion = secondary as () -> Any?
                (tertiary as MutableState<PendingResultGate?>).value = gate
                accion.invoke()
                Unit
            }
            9 -> {
                val model = target as MiCuentaViewModel
                val accion = secondary as () -> Any?
                (tertiary as MutableState<Boolean>).value = false
                model.cerrarSesion()
                accion.invoke()
                Unit
            }
            10 -> {
                val model = target as InitialLoadViewModel
                val visible = secondary as MutableState<Boolean>
                val accion = tertiary as () -> Any?
                visible.value = false
                model.resetAndActivateAnotherCode(a7.c_2(27, accion))
                Unit
            }
            11 -> {
                val mantenimiento = target as Mantenimiento
                val servicio = secondary as SeccionDelServicio
                val visto = tertiary as MutableState<Boolean>
                // The key joins id and section name; for example, id 7 and section X give "7:X".
                SharedKeySet.vistos.add("${mantenimiento.id}:${servicio.name}")
                visto.value = true
                Unit
            }
            12 -> {
                val alReportar = target as (IncidenciaDeError) -> Unit
                val via = secondary as InstallPermissionGuide.Via
                val vueltas: State<*> = tertiary as MutableState<*>
                val pantalla = PantallaDeError.ACTUALIZACION_PERMISO_DE_INSTALAR
                alReportar.invoke(
                    IncidenciaDeError(
                        pantalla = pantalla,
                        error = ErrorDelAviso(
                            codigo = via.name,
                            cine = "vueltas_sin_conceder=${(vueltas.value as Number).toInt()}",
                            ts = Instant.now().toString(),
                        ),
                    ),
                )
                Unit
            }
            else -> {
                val estado = target as UpdateButtonState
                val manager = secondary as ApkUpdateManager
                val accion = tertiary as () -> Any?
                when (estado.ordinal) {
                    0 -> Unit
                    1 -> accion.invoke()
                    2 -> manager.iniciarActualizacion()
                    3 -> Unit
                    4 -> manager.launchInstall(true)
                    5 -> manager.checkForUpdate()
                    else -> throw NoWhenBranchMatchedException()
                }
                Unit
            }
        }
    }
}
