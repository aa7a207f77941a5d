/*
 * Checks groupLicenses on a hand-made list of dependencies. Differently spelled names of one
 * licence fall into one group, groups come in LicenseType order, entries within a group are sorted
 * by name, and licences it cannot classify are dropped.
 */
package app.account.ui

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Mi cuenta · Acerca de: the licences come from the app's data file and are grouped by licence. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AboutScreenTest {
    @Test fun licencesAreGroupedInTypeOrderSortedByNameAndUnknownOnesLeftOut() {
        fun dep(nombre: String, licencia: String) = Dependency("g", nombre, "1", licencia, "u")
        val grupos = groupLicenses(listOf(
            dep("okhttp", "Apache License 2.0"), dep("Coil", "apache-2.0"), dep("vlc", "GNU Lesser General Public License 2.1"),
            dep("proto", "BSD-3-Clause"), dep("wg", "MIT License"), dep("otra", "GPL-3.0"), dep("admit", "permit"),
        ))
        assertEquals(listOf(LicenseType.APACHE_2, LicenseType.LGPL_2_1, LicenseType.BSD_3, LicenseType.MIT), grupos.map { it.first })
        assertEquals(listOf("Coil", "okhttp"), grupos[0].second.map { it.name })
        // Seven dependencies go in and five come out: GPL-3.0 and permit match no type and are
        // left out.
        assertEquals(5, grupos.sumOf { it.second.size })
    }
}
