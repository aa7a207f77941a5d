/*
 * Dispatches one of three catalog callbacks, chosen by `phase`, through a single untyped `invoke`.
 * `owner`, `p0`, `p1` and the call argument are cast to different types per phase, so callers must
 * pass the matching types or the casts throw. Phase 0 calls the stored load function with the
 * state's filter and pestana, this `index`, the title, three zeros and the argument. Phase 1 fills
 * a lazy grid. Phase 2 sets focus neighbours for a card in a row.
 */
package app.catalog

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import app.ui4.PendingResultGate

// Lambdas del catálogo según la fase:
//  0 -> carga desde un punto de inicio,
//  1 -> contenido del grid,
//  2 -> propiedades de foco de una tarjeta de la fila (máximo 6).
class CatalogLambda2(private val index:Int, private val phase:Int, private val owner:Any?, private val p0:Any?, private val p1:Any?):(Any?)->Unit{

    /**
     * Builds phase 1, storing `items` in `owner`, `title` in `p0` and `state` in `p1`, matching
     * the casts in that branch.
     */
    constructor(index:Int, title:String, items:List<String>, state:MutableState<Boolean>):this(index, 1, items, title, state)

    @Suppress("UNCHECKED_CAST") override fun invoke(p3: Any?){
        when(phase){
            0->{
                val load=owner as (String,String,Int,String,Int,Int,Int,String)->Unit
                val title=p0 as String
                val state=p1 as State<CatalogUiState>
                val s=p3 as String
                load(state.value.filter,state.value.pestana,index,title,0,0,0,s)
            }
            1->{
                val items=owner as List<String>
                val isObserving=p0 as String
                val state=p1 as MutableState<Boolean>
                val scope=p3 as LazyGridScope
                val count=items.size
                // Each item string is its own key, so `items` must hold distinct strings; lazy
                // layouts reject duplicate keys.
                scope.items(count=count,key={items[it]}){ position ->
                    CatalogGridItem(index,isObserving,items,state,position)
                }
            }
            else->{
                val ordenes=owner as PendingResultGate
                val limpiarFoco=p0 as PendingResultGate
                val segundos=p1 as List<*>
                val s=p3 as FocusProperties
                s.down=if(ordenes.sharedState.size>0)ordenes.requester else FocusRequester.Default
                s.up=FocusRequester.Cancel
                val mensaje=index
                if(mensaje==DEFAULT_INDEX)s.left=if(limpiarFoco.sharedState.size>0)limpiarFoco.requester else FocusRequester.Default
                // Only the last shown card blocks moving right: with 10 entries the limit is 6, so
                // index 5 blocks; with 3 entries, index 2 blocks.
                if(mensaje==kotlin.comparisons.minOf(segundos.size,6)-1)s.right=FocusRequester.Cancel
            }
        }
    }
}
