package androidx.room

import androidx.lifecycle.u0_2
import sqldb.CompiledStatement
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A statement that is compiled once and shared. While the shared one is in use,
 * [a] compiles a new statement instead.
 */
abstract class e1_2(database: q0_2) {
    @JvmField
    val a: q0_2 = database

    @JvmField
    val b: AtomicBoolean = AtomicBoolean(false)

    /**
     * The shared statement is compiled on first use.
     */
    @JvmField
    val c: Lazy<*> = lazy(u0_2(this, 3))

    /**
     * Returns the shared statement if it is free, otherwise a newly compiled one.
     */
    fun a(): CompiledStatement {
        val database = a
        // This assertion runs before any statement is handed out or compiled.
        database.assertNotMainThread()
        // Only the caller that flips the flag gets the shared statement, and concurrent callers
        // get their own compiled copy.
        if (b.compareAndSet(false, true)) {
            return c.value as CompiledStatement
        }
        return database.compileStatement(b())
    }

    /**
     * Marks the shared statement as free again when [statement] is that one.
     */
    fun c(statement: CompiledStatement) {
        // Releasing a statement that is not the shared one leaves the flag set; reading c.value
        // compiles the shared statement if it has not been compiled yet.
        if (statement === c.value as CompiledStatement) {
            b.set(false)
        }
    }

    /**
     * Returns the SQL of the statement.
     */
    abstract fun b(): String
}
