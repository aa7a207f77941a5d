/*
 * Loads the entries for one catalog category, works out which ids the chosen sort order shows,
 * fetches those ids not already loaded, and writes the merged list and a new UI state into the
 * view model. It runs as a resumable state machine in which stage records the next resume point.
 * The fields hold the values that must survive each suspension. Once fetchByIds returns, the state
 * flow is updated, and only then do cargarCerca(0) and enfocar run.
 */
package app.catalog

import com.dorvivik.feature.catalog.VerTodosViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class LoadEntriesLambda(
  val query: String,
  val viewModel: VerTodosViewModel,
  val sortOrder: String,
  continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<a9.d0_2, Continuation<Any?>, Any?> {
  /**
   * category and entries carry over the recentIds suspension. ids and byId are the only fields
   * read after fetchByIds.
   */
  var category: Any? = null
  var entries: Any? = null
  var recent: Any? = null
  var section: Any? = null
  var ids: List<*>? = null
  var byId: LinkedHashMap<*, *>? = null
  var missing: Any? = null
  var stage: Int = 0

  @Suppress("UNCHECKED_CAST")
  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    return LoadEntriesLambda(query, viewModel, sortOrder, completion as Continuation<Any?>) as Continuation<Unit>
  }

  override fun invoke(scope: a9.d0_2, completion: Continuation<Any?>): Any? {
    // Each invoke runs a fresh copy from stage 0, so saved fields never leak from one start into
    // another.
    return (create(scope, completion) as LoadEntriesLambda).invokeSuspend(Result.success(Unit))
  }

  // Resume points: 1 after entriesFor, 2 after recentIds, 3 after fetchByIds.
  @Suppress("UNCHECKED_CAST")
  override fun invokeSuspend(result: Result<Any?>): Any? {
    val suspended = COROUTINE_SUSPENDED
    var ids: List<Int> = d8.v_2.d
    val sortOrder = this.sortOrder
    val viewModel = this.viewModel
    val byId: LinkedHashMap<Int, CatalogEntry>
    val fetched: Any?
    if (stage == 3) {
      byId = this.byId as LinkedHashMap<Int, CatalogEntry>
      ids = this.ids as List<Int>
      fetched = result.getOrThrow()
    } else {
      val category: CatalogItem2
      val entries: List<CatalogEntry>
      val recent: List<*>
      if (stage == 2) {
        entries = this.entries as List<CatalogEntry>
        category = this.category as CatalogItem2
        recent = result.getOrThrow() as List<*>
      } else {
        val found: Any?
        if (stage == 0) {
          result.getOrThrow()
          category = CatalogItem2.entries.firstOrNull { it.name == query } ?: CatalogItem2.TODO
          this.category = category
          this.stage = 1
          found = viewModel.indice.entriesFor(viewModel.esSerie, category, this)
          if (found === suspended) return suspended
        } else if (stage == 1) {
          category = this.category as CatalogItem2
          found = result.getOrThrow()
        } else {
          throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        entries = found as List<CatalogEntry>
        // Only the recientes order calls recentIds. Any other order passes the initial ids value
        // as recent to Sections.build.
        if (sortOrder != "recientes") {
          recent = ids
        } else {
          this.category = category
          this.entries = entries
          this.stage = 2
          val recentResult: Any? =
            viewModel.indice.recentIds(viewModel.esSerie, category, entries, System.currentTimeMillis(), this)
          if (recentResult === suspended) return suspended
          recent = recentResult as List<*>
        }
      }
      // If no section's key equals sortOrder, or the matching section has null ids, ids keeps its
      // earlier value.
      val section = Sections.build(entries, ids, recent, category).firstOrNull { it.key == sortOrder }
      val sectionIds = section?.ids
      if (sectionIds != null) {
        ids = sectionIds
      }
      val capacity = d8.c0_2.D(d8.o_2.e0(entries, 10))
      // The map gets at least 16 slots. For a duplicate entry id, the later entry wins.
      byId = LinkedHashMap(if (capacity < 16) 16 else capacity)
      for (entry in entries) {
        byId[entry.id] = entry
      }
      // Only ids absent from the loaded entries are fetched. The other fields are cleared before
      // suspending, leaving only ids and byId.
      val missing = ids.filter { !byId.containsKey(it) }
      this.category = null
      this.entries = null
      this.recent = null
      this.section = null
      this.ids = ids
      this.byId = byId
      this.missing = null
      this.stage = 3
      fetched = viewModel.indice.fetchByIds(viewModel.esSerie, missing, this)
      if (fetched === suspended) return suspended
    }
    val items = (fetched as Iterable<RemoteItem>).map {
      CatalogEntry(it.id, it.title, it.imageUrl, null, 0L, it.year?.let { year -> x8.u_2.F(year) }, it.rating)
    }
    // Keeps the order of ids. Ids that were fetched remotely have no byId entry, so they are
    // skipped here and appear only in items.
    val cached = ids.mapNotNull { byId[it] }
    viewModel.entradas = d8.n_2.I0(items, cached)
    val recientes = SortMode.RECIENTES
    val flow = viewModel._ui
    var value: VerTodosUiState
    // Retries compareAndSet with a freshly read value until it succeeds, so a change made to _ui
    // in between is not lost. The list slot gets the resolved ids for recientes, and otherwise the
    // sorted entradas.
    do {
      value = flow.value
    } while (!flow.compareAndSet(
        value,
        VerTodosUiState.copyWith(
          value, null, null, null,
          if (sortOrder == "recientes") ids else recientes.sort(viewModel.entradas),
          null, 0, false, 238
        )
      ))
    viewModel.cargarCerca(0)
    viewModel.enfocar()
    return Unit
  }
}
