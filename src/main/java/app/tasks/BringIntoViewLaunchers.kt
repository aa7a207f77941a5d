/*
 * Runs one of three suspend jobs inside the given CoroutineScope, chosen by kind. Kind 0 launches
 * two child coroutines for a bring-into-view request and returns the second Job. Kind 1 forwards
 * four strings to a view model and returns Unit. Any other kind first checks that the holder's
 * source and the navigator's selection agree with the holder's current item. Only then does it add
 * freshly read catalog items to a store and delete from a weight map every key other than that
 * item's id, editing the map's metadata words directly.
 */
package app.tasks

import app.catalog.CatalogItem
import app.catalog.NavigatorHost
import app.collections.ObjectFloatMap
import app.layout.NodeCoordinator
import app.nodes.NodeHolder
import app.render.BoundsProvider
import app.state.StateReader2
import app.store.ItemStore
import com.dorvivik.feature.catalog.VerTodosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BringIntoViewLaunchers(
	private val receiver: Any?,
	private val first: Any?,
	private val second: Any?,
	private val third: Any?,
	private val fourth: Any?,
	private val kind: Int,
) : suspend (CoroutineScope) -> Any {
	override suspend fun invoke(scope: CoroutineScope): Any {
		when (kind) {
			0 -> {
				val requester = first as BringIntoViewRequester
				val coordinator = second as NodeCoordinator
				val boundsProvider = third as BoundsProvider
				// The first Job is not kept, but an enclosing coroutineScope still waits for it to
				// finish.
				scope.launch(block = DispatchingSuspendLambda(requester, coordinator, boundsProvider))
				val bringIntoViewScope = fourth as BringIntoViewRequestLambda
				return scope.launch(block = MultiStateLambda(requester, bringIntoViewScope))
			}
			1 -> {
				(receiver as VerTodosViewModel).iniciar(
					first as String, second as String, third as String, fourth as String
				)
				return Unit
			}
		}
		val navigator = first as NavigatorHost
		val holder = receiver as NodeHolder
		val cacheSource = holder.source
		// Proceeds only when the source's current value is the holder's item; otherwise nothing is
		// changed and Unit is returned.
		if (cacheSource.current() == holder.state.value) {
			val focusedItem = navigator.host.selection.current() as CatalogItem?
			val currentItemValue = holder.state.value
			// A null selection counts as a match, so the store and the map are also updated when
			// nothing is selected.
			if (focusedItem == null || currentItemValue == navigator.host.selection.current() as CatalogItem?) {
				val newItems = (third as StateReader2).value as List<CatalogItem>
				val itemStore = fourth as ItemStore
				newItems.forEach { itemStore.collector().add(it) }
				// Removes every weight whose key is not the current item's id, walking the map's slot groups
				val weights = second as ObjectFloatMap<String>
				val metadata = weights.metadata
				val lastIndex = metadata.size - 2
				if (lastIndex >= 0) {
					var groupIndex = 0
					while (true) {
						var slot = metadata[groupIndex]
						if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
							// This is 8 for every group before the last. For the last group,
							// groupIndex - lastIndex is 0, its inv is -1 and ushr 31 gives 1, so
							// only 7 slots are scanned.
							val slotsInGroup = 8 - ((groupIndex - lastIndex).inv() ushr 31)
							for (offset in 0 until slotsInGroup) {
								if ((slot and 0xffL) < 128L) {
									val index = (groupIndex shl 3) + offset
									val id = weights.keys[index] as String?
									if (id != holder.state.value.id) {
										weights.size--
										val groupMetadata = weights.metadata
										val capacity = weights.capacity
										val group = index shr 3
										// Bit offset of the slot's byte within its metadata word;
										// for example, index 10 gives group 1 and shift 16.
										val shift = (index and 7) shl 3
										// Marks the slot as deleted, also in its cloned metadata position
										val updated = (groupMetadata[group] and (255L shl shift).inv()) or (254L shl shift)
										groupMetadata[group] = updated
										groupMetadata[(((index - 7) and capacity) + (capacity and 7)) shr 3] = updated
										weights.keys[index] = null
									}
								}
								// Moves the next slot's byte into the low eight bits that the test
								// above reads.
								slot = slot shr 8
							}
							if (slotsInGroup != 8) {
								break
							}
						}
						if (groupIndex == lastIndex) {
							break
						}
						groupIndex++
					}
				}
			}
		}
		return Unit
	}
}
