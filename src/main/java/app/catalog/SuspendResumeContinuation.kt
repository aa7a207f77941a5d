/*
 * Each resumption stores the incoming result and sets resumeState's sign bit before handing this
 * same object back to clearCaches, so its fields carry state between calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.catalog

import app.sync.Latch
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Resume state of CatalogIndexRepository.clearCaches; ContinuationImpl is internal to the standard library.
internal class SuspendResumeContinuation public constructor(
	public val repository: CatalogIndexRepository,
	completion: ContinuationImpl) : ContinuationImpl(completion) {
	public var cursor: Latch? = null
	public var result: Result<Any?> = Result.success(null)
	public var resumeState: Int = 0

	override fun invokeSuspend(result: Result<Any?>): Any? {
		return repository.clearCaches(this.also {
			// OR with Integer.MIN_VALUE sets only the sign bit and keeps the lower bits unchanged.
			resumeState = resumeState or Integer.MIN_VALUE
			this.result = result
		})
	}
}
