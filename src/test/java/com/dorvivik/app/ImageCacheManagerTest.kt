/*
 * Checks that ImageCacheManager builds Coil's image loader with the disk size stored in settings
 * and installs it as Coil's singleton. It then checks that LegacyCachePurger deletes an old image
 * directory and one old preferences file while keeping another.
 */
package com.dorvivik.app

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.settings2.PreferenceKeys
import app.settings2.UserSettingsRepository
import coil.Coil
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = android.app.Application::class)
class ImageCacheManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun theLoaderTakesTheSetDiskSizeAndTheLegacyPurgeRemovesOnlyTheOldStores() = runBlocking {
        val settings = UserSettingsRepository(context)
        // The floor is 100 MiB whatever the free space, so a 100 MiB setting is kept as it is.
        settings.dataStore.edit { it[PreferenceKeys.imageCacheMaxBytes] = 104_857_600L }
        val manager = ImageCacheManager(context, settings)
        manager.initImageCache()
        // 104_857_600 is 100 × 1024 × 1024 bytes.
        assertEquals(104_857_600L, manager.cached!!.diskCache!!.maxSize)
        // The same instance, not a copy, is what Coil serves.
        assertSame(manager.cached, Coil.imageLoader(context))

        val legacy = File(context.filesDir, "tmdb_images").apply { mkdirs() }
        File(legacy, "p.jpg").writeText("x")
        val stores = File(context.filesDir, "datastore").apply { mkdirs() }
        val old = File(stores, "home_prefs.preferences_pb").apply { writeText("x") }
        // A store outside the purge's set, which must survive it.
        val kept = File(stores, "onboarding_prefs.preferences_pb").apply { writeText("x") }
        LegacyCachePurger(context, manager).purgeLegacyData()
        assertFalse(legacy.exists())
        assertFalse(old.exists())
        assertTrue(kept.exists())
    }
}
