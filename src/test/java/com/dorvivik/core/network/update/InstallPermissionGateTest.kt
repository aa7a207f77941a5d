/*
 * Checks that InstallPermissionGate.missing becomes true only when the device is activated and the
 * package manager refuses install requests. Robolectric's package manager shadow sets the
 * permission. refresh is called after every change, and missing is read only after it.
 */
package com.dorvivik.core.network.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.devicekey.SecureStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InstallPermissionGateTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test fun theGateAsksForThePermissionOnlyOnAnActivatedDeviceThatLacksIt() = runBlocking {
        val store = SecureStore(context)
        val gate = InstallPermissionGate(UpdateInstaller(context), store)
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        gate.refresh()
        assertFalse("not activated yet: nothing to ask", gate.missing.value)
        // Activated the way the app stores it: the service config is there.
        store.putString("service_config", "{\"clientId\":\"c-1\"}")
        gate.refresh()
        assertTrue(gate.missing.value)
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        gate.refresh()
        assertFalse(gate.missing.value)
    }
}
