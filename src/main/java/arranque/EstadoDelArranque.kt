package arranque

/** The start's catalogue sync state under the names the sync reads: [app.classification.SyncManager]. */
internal typealias EstadoDelArranque = app.classification.SyncManager

/** Its phases: [app.classification.CompletionState] (HECHA once the first sync has finished). */
internal typealias FaseDelArranque = app.classification.CompletionState
