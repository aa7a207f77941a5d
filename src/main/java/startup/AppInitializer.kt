package startup

import com.dorvivik.app.DorviVikApp

/**
 * What the app sets going when its first activity is created (AppStartupTracker): the guide's
 * background sync. The startup steps that may wait follow on AppStartupTask kind 2.
 */
object AppInitializer {
    fun initialize(app: DorviVikApp) {
        app.backgroundGuide.start()
    }
}
