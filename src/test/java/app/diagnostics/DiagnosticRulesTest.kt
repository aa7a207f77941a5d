/*
 * Checks how DiagnosticRules and DiagnosticResult judge device and network measurements. A good
 * set passes all eight checks and gets 4K, a weak set is insufficient on every check and drops to
 * HD or SD, and what was never measured stays unmeasured without a resolution. It also checks
 * which IPv4 addresses count as private.
 */
package app.diagnostics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DiagnosticRulesTest {
    /**
     * One gibibyte, 2^30 bytes.
     */
    private val gb = 1L shl 30
    /**
     * Memory is 2 GiB less 100 bytes and free space is 2 000 000 000 bytes; the slow case cuts
     * these to 1 GiB and one byte less, and both then fail.
     */
    private val device = DeviceReading("Amazon", "AFTKM", "9", 28, true, 2 * gb - 100, null, 2_000_000_000L, true, true)
    private val good = Measurements(
        apparatus = device, responseEchos = listOf(20, 30, 40), stabilityEchos = List(30) { 25L },
        meter = true, speedMbps = 30.0, network = NetworkReading(ConnectionType.WIFI, 5_180, -60, 433),
    )

    @Test fun aGoodDeviceOnFastWifiPassesEveryCheckAndGets4k() {
        val result = DiagnosticResult("r", 0, 1, false, good)
        // All eight checks have a reading in this set.
        assertEquals(8, result.countMeasured())
        assertEquals(8, result.countCorrect())
        assertEquals(Resolution.CUATRO_K, result.classifyResolution())
    }

    @Test fun thresholdsAndOutagesGiveInsufficientVerdicts() {
        val slow = good.copy(
            speedMbps = 10.0,
            // Two runs of dropped or >1 s echoes are two outages.
            stabilityEchos = listOf(20, 1_500, 2_000, 20, 20, 1_200, 20),
            responseEchos = listOf(90, 150, 160),
            network = NetworkReading(ConnectionType.WIFI, 2_437, -40, 72),
            apparatus = device.copy(sdk = 27, totalMemoryBytes = gb, freeSpaceBytes = 1_999_999_999L, hevc4kHardware = false),
        )
        val checks = DiagnosticRules.buildChecks(slow)
        // Every check is insufficient, including the 2.4 GHz link at 72, sdk 27 and no hardware
        // HEVC 4K.
        assertTrue(checks.values.all { it == CheckStatus.INSUFICIENTE })
        // At 10 Mbps the result is still HD; at 5 Mbps it is SD.
        assertEquals(Resolution.HD, DiagnosticResult("r", 0, 1, false, slow).classifyResolution())
        assertEquals(Resolution.SD, DiagnosticResult("r", 0, 1, false, slow.copy(speedMbps = 5.0)).classifyResolution())
    }

    @Test fun whatWasNotMeasuredStaysUnmeasured() {
        // Without the node meter there is no speed test; a cable connection needs no Wi-Fi reading.
        val checks = DiagnosticRules.buildChecks(Measurements(network = NetworkReading(ConnectionType.CABLE, null, null, null)))
        // Over cable the Wi-Fi check passes with no reading at all, and the other seven stay
        // unmeasured.
        assertEquals(CheckStatus.CORRECTO, checks[CheckType.WIFI])
        assertEquals(7, checks.values.count { it == CheckStatus.SIN_MEDIR })
        // With no meter there is no resolution: null.
        assertNull(DiagnosticResult("r", 0, 1, true, good.copy(meter = false)).classifyResolution())
        // A Wi-Fi reading with signal 0 and no link speed is left unmeasured rather than failed.
        assertEquals(CheckStatus.SIN_MEDIR, DiagnosticRules.buildChecks(good.copy(network = NetworkReading(ConnectionType.WIFI, 5_180, 0, null)))[CheckType.WIFI])
    }

    @Test fun privateAddressesAreRfc1918Only() {
        assertTrue(DiagnosticRules.isPrivateAddress("10.1.2.3"))
        assertTrue(DiagnosticRules.isPrivateAddress("172.31.255.1"))
        assertTrue(DiagnosticRules.isPrivateAddress("192.168.0.7"))
        // 172.32 lies just past the 172.16 to 172.31 block.
        assertFalse(DiagnosticRules.isPrivateAddress("172.32.0.1"))
        // Three octets is not an address.
        assertFalse(DiagnosticRules.isPrivateAddress("192.168.1"))
        // An octet above 255 is rejected.
        assertFalse(DiagnosticRules.isPrivateAddress("8.8.8.256"))
    }
}
