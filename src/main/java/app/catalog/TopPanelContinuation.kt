/*
 * Stores the result that a suspended collectTop call resumes with, then calls
 * CatalogTopCollector.collectTop again, passing itself.
 */
package app.catalog

import com.dorvivik.core.network.panel.top.TopDelPanel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class TopPanelContinuation(
  val owner: CatalogTopCollector,
  continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
  var panel: TopDelPanel? = null
  var result: Result<Any?> = Result.success(null)
  var resumeState: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Sets the top bit and keeps the lower bits, so 1 becomes Int.MIN_VALUE or 1.
    this.resumeState = resumeState or Int.MIN_VALUE
    return owner.collectTop(null, this)
  }
}
