/*
 * One Function1 runs one of four behaviours, picked by kind: 0 downloads bytes through
 * UpdateRepository, 1 feeds a character to an ActivationViewModel, 2 adds items to a
 * LazyListScope, and any other value registers a CatalogListener. Each branch casts first and
 * second to different types, so kind must match what they hold or invoke throws a cast exception.
 */
package com.dorvivik.core.network.update

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.internal.composableLambdaInstance
import app.livetv.LiveTvState
import app.livetv.TabItemLambda
import catalog.CatalogItem
import com.dorvivik.core.network.central.CentralError
import com.dorvivik.feature.activation.ActivationViewModel
import http.HttpClient
import keys.ItemKeyLambda
import lambdas.DisposeListenerLambda
import lambdas.IndexKeyLambda
import listeners.CatalogListener
import lists.ContentTypeLambda

/**
 * Varias lambdas agrupadas en una clase; [kind] elige cuál se ejecuta.
 */
class DispatchLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val flag: Boolean,
) : Function1<Any?, Any?> {

    /**
     * Kind 3 reaches the else branch. The catalog item goes into first and the list into second,
     * which is the reverse of the parameter order.
     */
    constructor(items: List<*>, catalogItem: CatalogItem, flag: Boolean) : this(
        3,
        catalogItem,
        items,
        flag
    )

    constructor(flag: Boolean, viewModel: ActivationViewModel, errorState: CentralError?) : this(
        1,
        viewModel,
        errorState,
        flag
    )

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> UpdateRepository.downloadBytes(
            first as SalidaDeActualizaciones.Llamadas,
            second as String,
            flag,
            p1 as HttpClient
        )
        1 -> {
            val viewModel = first as ActivationViewModel
            val errorState = second as CentralError?
            val c = p1 as Char

            // When flag is true, the character is dropped and nothing changes.
            if (!flag) {
                if (errorState != null) {
                    // An error that is showing is dismissed before the character is appended.
                    viewModel.onDismissError()
                }
                viewModel.onCharAppended(c)
            }

            Unit
        }
        2 -> {
            val items = first as List<*>
            val state = second as LiveTvState
            val scope = p1 as LazyListScope

            val keySelector = ItemKeyLambda(14)
            val size = items.size
            val key = IndexKeyLambda(keySelector, items, 11)
            val contentType = ContentTypeLambda(6, items)
            val itemContent = TabItemLambda(items, state, flag)
            // Adds one item per list element, and both the key and the content type are derived
            // from the same list.
            scope.items(
                size,
                key,
                contentType,
                composableLambdaInstance(-1091073711, true, itemContent)
            )

            Unit
        }
        else -> {
            val catalogItem = first as CatalogItem
            val items = second as List<*>

            val listener = CatalogListener(items, catalogItem, flag).also { catalogItem.host.listeners.add(it) }

            // Returns a disposer built from the same catalog item and the listener that was just
            // added.
            DisposeListenerLambda(catalogItem, listener, 13)
        }
    }
}
