package startup

/** The start's steps under the name the sync reads: [app.layout.StartupTracker]. */
typealias StartupState = app.layout.StartupTracker
