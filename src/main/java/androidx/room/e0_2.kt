/*
 * Database open callback with two behaviors chosen by a: 0 hands the opened database to a stored
 * b_2, and 1 prunes old work-spec rows inside a transaction.
 */
package androidx.room

import sqldb.Database
import timing.TimeSource
import v4.WorkRetention

class e0_2 private constructor(
    @JvmField val a: Int,
    @JvmField val b: Any
) : i0_2() {

    constructor(b: b_2) : this(0, b)

    constructor(clock: TimeSource) : this(1, clock)

    override fun onOpen(db: Database) {
        when (a) {
            0 -> {
                (b as b_2).invoke(db)
                return
            }
            else -> {
                db.beginTransaction()
                // The cutoff is now minus the prune threshold, so with now at 10,000,000 and a
                // threshold of 1,000,000, rows whose enqueue time plus retention is below
                // 9,000,000 qualify.
                try {
                    // Deletes old work specs in states 2, 3 or 5 that no unfinished work depends on.
                    db.execute(
                        "DELETE FROM workspec WHERE state IN (2, 3, 5) AND (last_enqueue_time + minimum_retention_duration) < "
                            + (System.currentTimeMillis() - WorkRetention.pruneThresholdMillis)
                            + " AND (SELECT COUNT(*)=0 FROM dependency WHERE     prerequisite_id=id AND     work_spec_id NOT IN         (SELECT id FROM workspec WHERE state IN (2, 3, 5)))"
                    )
                    // Marked before endTransaction so the delete commits; if execute throws, the
                    // transaction ends unmarked and is rolled back.
                    db.markSuccessful()
                } finally {
                    db.endTransaction()
                }
                return
            }
        }
    }
}
