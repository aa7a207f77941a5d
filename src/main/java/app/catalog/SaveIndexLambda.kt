package app.catalog

import android.util.Log
import kotlinx.coroutines.sync.withLock
import java.io.File

/** Vuelca el [FilteredItems] de [CatalogContentSource] a disco si sigue siendo el último índice de su tipo. */
internal class SaveIndexLambda(val source: CatalogContentSource, val isSeries: Boolean, val index: FilteredItems) {
    suspend operator fun invoke() {
        source.mutex.withLock {
            // Identity check: if a newer index was stored for this kind, this stale one is never
            // written.
            if (source.lastIndexByKind[isSeries] !== index) return
            val file = File(source.appContext.filesDir, if (isSeries) "indice_series.bin" else "indice_cine.bin")
            // A write failure is only logged, by exception class, and never propagates.
            runCatching { FilteredItems.writeCache(index, file) }.onFailure {
                Log.w("IndiceDelCatalogo", "guardar el índice: ${it.javaClass.simpleName}")
            }
        }
    }
}
