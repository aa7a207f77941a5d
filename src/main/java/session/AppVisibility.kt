package session

/** How many times MainActivity has started (its start sets FlowWaiter.stateFlag, which FlowWaiter waits on). */
object AppVisibility {
    var startCount = 0L
}
