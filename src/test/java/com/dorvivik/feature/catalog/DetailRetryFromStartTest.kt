package com.dorvivik.feature.catalog

import android.view.KeyEvent
import app.backoff.ThrottleConfig
import com.dorvivik.app.ArranqueDePrueba
import com.dorvivik.app.ArranqueDePrueba.esperar
import com.dorvivik.app.ArranqueDePrueba.hay
import com.dorvivik.app.ArranqueDePrueba.pulsar
import com.dorvivik.app.DesdeElInicio
import com.dorvivik.app.HiltAppComponent
import com.dorvivik.app.HiltApplication
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.panel.CuentaDePrueba
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** A film's detail from the launcher while the line doesn't answer: the error, then «Reintentar» once it is back. */
class DetailRetryFromStartTest : DesdeElInicio() {
    @Test fun theDetailShowsTheLinesFailureAndReintentarLoadsIt() {
        ArranqueDePrueba.hastaElInicio(compose)
        ArranqueDePrueba.hastaLosAccesos(compose)
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        veo("Otros")
        // The films' details not fetched yet, so a detail asks the line, which goes down meanwhile.
        val grafo = (CuentaDePrueba.context as HiltApplication).generatedComponent() as HiltAppComponent
        val fichas = grafo.catalogCacheDao.get() as CatalogCacheDao
        runBlocking { fichas.insertVod(listOf(1001, 1002, 1003).map { fichas.getVod(it)!!.copy(detailCached = false) }.toTypedArray()) }
        val linea = CuentaDePrueba.linea
        val puerto = linea.port
        linea.stop()
        try {
            tecla(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
            esperar(compose, 60) { hay(compose, "No se ha podido cargar la ficha") }
        } finally {
            linea.start(puerto)
        }
        // The refused connections put the line's brake on: once its wait is over, «Reintentar» loads the film.
        esperar(compose, 60) { ThrottleConfig.apiThrottle.remainingMillis(ThrottleConfig.nowMillis()) <= 0 }
        pulsar(compose, "Reintentar")
        veo("Reproducir")
    }
}
