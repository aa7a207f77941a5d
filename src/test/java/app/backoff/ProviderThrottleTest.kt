package app.backoff

import org.junit.Assert.assertEquals
import org.junit.Test

class ProviderThrottleTest {
    @Test fun failuresStepThroughTheTableAndAQuietSpellStartsOver() {
        val throttle = ProviderThrottle("api")
        // random 0 gives the table's delay exactly: 2 s, then 4 s once the first block has passed.
        assertEquals(1_002_000L, throttle.computeBlock(SizeFetcher.TIEMPO_AGOTADO, null, 1_000_000L, 0.0))
        assertEquals(1_007_000L, throttle.computeBlock(SizeFetcher.TIEMPO_AGOTADO, null, 1_003_000L, 0.0))
        // 30 s without failures after the block resets the streak to the first step.
        assertEquals(1_039_000L, throttle.computeBlock(SizeFetcher.TIEMPO_AGOTADO, null, 1_037_000L, 0.0))
    }

    @Test fun tooManyRequestsHonoursRetryAfterWithinItsBoundsAndOutlivesAReset() {
        val throttle = ProviderThrottle("api")
        assertEquals(905_000L, throttle.computeBlock(SizeFetcher.DEMASIADAS_PETICIONES, 1_000L, 900_000L, 0.0))
        // Retry-After is capped at 15 minutes.
        assertEquals(1_900_000L, throttle.computeBlock(SizeFetcher.DEMASIADAS_PETICIONES, 5_000_000L, 1_000_000L, 0.0))
        throttle.clearExpired(1_200_000L)
        assertEquals(SizeFetcher.DEMASIADAS_PETICIONES, throttle.blockReason)
        assertEquals(700_000L, throttle.remainingMillis(1_200_000L))
    }
}
