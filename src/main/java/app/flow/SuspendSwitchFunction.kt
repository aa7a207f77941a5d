/*
 * Holds several suspending one-argument steps in one object, with variant choosing which runs. The
 * steps clear preferences, test work, command, run or connection states, or tear down stored-file
 * and telemetry state.
 */
package app.flow

import androidx.datastore.preferences.core.MutablePreferences
import app.connection.ConnectionInfo
import app.connection.ConnectionState
import app.coroutines.flow.ShareCommand
import app.runtime.RunState
import app.storage.StoredFile
import app.telemetry.Telemetry
import app.work.WorkStatus

/** Suspending steps; [variant] selects which one runs on the received value. */
class SuspendSwitchFunction public constructor(
    val variant: Int
) : suspend (Any?) -> Any? {
    override suspend fun invoke(p1: Any?): Any? {
        when (this.variant) {
            // Variants 0, 1 and 5 each clear every key from the edited preferences.
            0 -> {
                (p1 as MutablePreferences).clear()
                return Unit
            }

            1 -> {
                (p1 as MutablePreferences).clear()
                return Unit
            }

            2 -> {
                // Gives false for a null status or a null state, and true only for a finished one.
                val status: WorkStatus? = p1 as WorkStatus?
                return status?.state?.isFinished() == true
            }

            3 -> {
                // Drops the stored file first, then resets telemetry.
                runCatching {
                    StoredFile.isActive = false
                    runCatching {
                        StoredFile.file?.delete()
                    }
                }
                // Returns the Result of reset, not Unit, so a caught failure reaches the caller as
                // a value.
                return runCatching {
                    Telemetry.reset()
                }
            }

            4 -> {
                // Null counts as not START, so it gives true.
                return (p1 as ShareCommand?) != ShareCommand.START
            }

            5 -> {
                (p1 as MutablePreferences).clear()
                return Unit
            }

            6 -> {
                return (p1 as RunState?) == RunState.ShutDown
            }

            7 -> {
                // Variants 7 through 10 and any other variant share this connected test.
                return (p1 as ConnectionInfo).state == ConnectionState.Connected
            }

            8 -> {
                return (p1 as ConnectionInfo).state == ConnectionState.Connected
            }

            9 -> {
                return (p1 as ConnectionInfo).state == ConnectionState.Connected
            }

            else -> {
                return (p1 as ConnectionInfo).state == ConnectionState.Connected
            }
        }
    }
}
