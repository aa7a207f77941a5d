package membership.renewal

import android.app.Application
import com.dorvivik.core.network.panel.CuentaDePrueba
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule
import com.dorvivik.core.network.panel.renovacion.RenovacionNetworkModule
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Which reminder each opening of the app shows (RenovacionRepository against the panel stand-in): 30 days
 * ahead once, 15 days ahead until answered, and after a renewal request only the last days' reminder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RenewalReminderRulesTest {
    @After fun restaurar() = CuentaDePrueba.restaurar()

    private val gson = Gson()
    private val cuenta = AccountInfoRepository(CuentaDePrueba.context, gson)
    private val api by lazy {
        RenovacionNetworkModule.provideRenovacionApiService(BroadcastsNetworkModule.provideBroadcastsRetrofit(CuentaDePrueba.cliente(), gson))
    }

    /** The account, on the panel and as the app knows it, expires in [dias] days. */
    private fun venceEn(cliente: JsonObject, dias: Long) = runBlocking {
        val vence = Instant.now().plusSeconds(dias * 86_400).toString()
        cliente.add("expiry", gson.toJsonTree(mapOf("mode" to "date", "at" to vence)))
        cuenta.persistFromConfig(vence, 2, "date", vence)
    }

    /** An opening of the app: a new repository reads the panel and decides its reminder (waited up to 3 s). */
    private fun abrir(): Pair<RenovacionRepository, ReminderState?> {
        val repo = RenovacionRepository(CuentaDePrueba.context, api, CuentaDePrueba.store, gson, cuenta)
        // Real time: Robolectric's clock, which System.currentTimeMillis reads here, may jump or stand.
        repeat(150) { if (repo.avisoAlAbrir.value == null) Thread.sleep(20) }
        return repo to repo.avisoAlAbrir.value
    }

    @Test fun thirtyDaysAsksOnceFifteenUntilAnsweredAndARequestOnlyInTheLastDays() = runBlocking {
        val cliente = CuentaDePrueba.activada()
        CuentaDePrueba.tunelArriba()
        venceEn(cliente, 20)
        val (primera, aviso30) = abrir()
        assertEquals(20, (aviso30 as ThirtyDayReminder).days)
        primera.visto30()
        assertNull(abrir().second)

        venceEn(cliente, 10)
        val (tercera, aviso15) = abrir()
        assertEquals(10, (aviso15 as FifteenDayReminder).days)
        tercera.masTarde()
        val (cuarta, otraVez) = abrir()
        assertEquals(aviso15, otraVez)
        cuarta.pedirRenovacion()
        assertEquals("pedida", cliente.getAsJsonObject("renovacion")["estado"].asString)
        assertNull(abrir().second)

        venceEn(cliente, 3)
        assertEquals(3, (abrir().second as ContinuesWithoutRenewal).days)
    }
}
