package session

import app.retry.FlowWaiter

/** Whether MainActivity is started; [foreground] is the flag that FlowWaiter waits on. */
object AppVisibility {
    var startCount = 0L
    val foreground = FlowWaiter.stateFlag
}
