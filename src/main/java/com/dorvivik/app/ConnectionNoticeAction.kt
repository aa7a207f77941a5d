/*
 * Runs RestartManager.restart with an UpdateCheckLambda on the activity, using mode 2 when kind is
 * 0 and mode 3 for any other kind.
 */
package com.dorvivik.app

import app.retry.AccountSource as ConnectionKind

internal suspend fun ConnectionNoticeAction(kind: Int, activity: MainActivity, repository: ConnectionKind, query: String) {
    when (kind) {
        0 -> RestartManager.restart(activity, repository, query, { UpdateCheckLambda(activity, 2).invoke() })
        else -> RestartManager.restart(activity, repository, query, { UpdateCheckLambda(activity, 3).invoke() })
    }
}
