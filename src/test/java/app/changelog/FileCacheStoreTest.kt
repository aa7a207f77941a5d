/*
 * Checks that the installed version's notes stay pending until its version code is stored as seen,
 * after which pendientes gives null.
 */
package app.changelog

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileCacheStoreTest {
    @Test fun theInstalledVersionsNotesArePendingUntilSeen() {
        val store = FileCacheStore(ApplicationProvider.getApplicationContext())
        assertEquals("2.0.3", store.pendiente()?.name)
        // 2000300 is the version code that belongs to the pending 2.0.3.
        assertEquals(2000300L, store.pendientes())
        // The home screen marks them seen the way HomeStartupLambda does.
        store.prefs.edit().putLong("vista_version_code", store.actual()!!.versionCode).apply()
        // With vista_version_code equal to the current code, nothing is pending any more.
        assertNull(store.pendientes())
    }
}
