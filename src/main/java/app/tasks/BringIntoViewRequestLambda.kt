/*
 * Holds three untyped arguments and a kind, and on invoke runs the branch that matches the kind.
 * Kind 0 corrects a requester's target bounds by its relocation offset, and kinds 3 and 5 pass a
 * certificate list through the holder's provider. Kind 4 unregisters two attach listeners. Kind 2
 * settles queued scroll requests and stores a new scroll offset, and kind 1 swaps composer and
 * snapshot state inside nested try/finally blocks. Any other kind builds a ScrollAction.
 */
package app.tasks

import app.geometry.Rect2
import app.layout.NodeCoordinator
import app.lazy.ChannelSource
import app.lazy.LazyItemScope
import app.lazy.ScrollAction
import app.lazy.ScrollOwner
import app.ranges.ItemRange
import app.render.BoundsProvider
import app.scroll.ScrollCallbacks
import app.security.CertificateConfig
import app.security.CertificateHolder
import app.security.CertificateSource
import app.slots.StateSnapshot
import app.state.ComposerImpl
import app.state.ContentHolder
import app.state.StateReader
import app.state.StateRecord
import app.ui3.UiUtils
import app.util.Logger
import app.view.AttachStateListener
import app.view.AttachableView
import app.view.ViewAttachListener
import coroutines.BringIntoViewScope
import coroutines.ScrollRequest
import coroutines.ScrollState
import coroutines.ScrollTarget
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import kotlin.coroutines.resume
import ui.density.OffsetUtils

class BringIntoViewRequestLambda(
	private val source: Any?,
	private val target: Any?,
	private val extra: Any?,
	private val kind: Int,
) : () -> Any? {

	/**
	 * Uses composer, snapshot and record as source, target and extra, with kind 1.
	 */
	constructor(
		composer: ComposerImpl,
		snapshot: StateSnapshot,
		record: StateRecord,
		content: ContentHolder,
	) : this(composer, snapshot, record, 1)

	override operator fun invoke(): Any? {
		when (kind) {
			0 -> {
				val requester = source as BringIntoViewRequester
				val targetBounds = BringIntoViewRequester.computeTargetBounds(
					requester, target as NodeCoordinator, extra as BoundsProvider
				)
				// Null bounds, which come from an unattached or unplaced requester or child, give
				// a null result.
				return if (targetBounds != null) {
					val scope = requester.requester
					// Only logs when the scroll offset equals 0L; the translated bounds are still
					// returned.
					if (OffsetUtils.areEqual(scope.scrollOffset, 0L)) {
						Logger.error("Expected BringIntoViewRequester to not be used before parents are placed.")
					}
					// xor flips the sign of both packed coordinates
					targetBounds.translate(scope.relocationOffset(targetBounds, scope.scrollOffset) xor -0x7fffffff80000000L)
				} else {
					null
				}
			}
			5 -> {
				val holder = source as CertificateHolder
				// Unlike kind 3, a missing provider throws NullPointerException here instead of
				// falling back to the unchanged list.
				val provider = holder.provider!!
				val certificates = (target as CertificateSource).certificates()
				val endpoint = (extra as CertificateConfig).endpoint
				return provider.adjust(endpoint.host, certificates)
			}
			4 -> {
				val view = source as AttachableView
				val attachListener = target as AttachStateListener
				view.removeOnAttachStateChangeListener(attachListener)
				val viewAttachListener = extra as ViewAttachListener
				val poolingListener = UiUtils.getPoolingListener(view)
				poolingListener.listeners.remove(viewAttachListener)
				return Unit
			}
			3 -> {
				var certificates = target as List<Certificate>
				val holder = source as CertificateHolder
				val provider = holder.provider
				// Without a provider the list passes through unchanged; otherwise the provider
				// adjusts it for the host string passed as extra.
				certificates = if (provider != null) {
					provider.adjust(extra as String, certificates)
				} else {
					certificates
				}
				val list = ArrayList<X509Certificate>(certificates.size)
				for (item in certificates) {
					// Every entry must be an X509Certificate; any other type throws
					// ClassCastException.
					list.add(item as X509Certificate)
				}
				return list
			}
			2 -> {
				val scope = source as BringIntoViewScope
				val requestQueue = scope.requests
				// Works from the end of the queue. The last request is resumed and removed when
				// its bounds are null or already satisfied at the current scroll offset. The loop
				// stops at the first request that is not satisfied, leaving it and every earlier
				// request queued.
				while (true) {
					val mutableVector = requestQueue.items
					if (mutableVector.size == 0) {
						break
					}
					if (mutableVector.size == 0) {
						throw NoSuchElementException("MutableVector is empty.")
					}
					val scrollRequest = mutableVector.content[mutableVector.size - 1] as ScrollRequest
					val targetBounds = scrollRequest.block() as Rect2?
					if (targetBounds != null) {
						val canStop = scope.isSatisfied(targetBounds, scope.scrollOffset)
						if (!canStop) {
							break
						}
					}
					val mutableVector2 = requestQueue.items
					val request = mutableVector2.removeAt(mutableVector2.size - 1) as ScrollRequest
					request.continuation.resume(Unit)
				}
				// Clears the pending flag once the current request is already satisfied at the
				// current offset.
				if (scope.pending) {
					val currentRequest = scope.currentRequest()
					if (currentRequest != null && scope.isSatisfied(currentRequest, scope.scrollOffset)) {
						scope.pending = false
					}
				}
				val scrollState = target as ScrollState
				val scrollTarget = extra as ScrollTarget
				// Runs even when the loop stopped early, so the scroll state is written on every
				// call.
				val value = BringIntoViewScope.computeScrollOffset(scope, scrollTarget)
				scrollState.value = value
				return Unit
			}
			1 -> {
				val composer = source as ComposerImpl
				val snapshotSlot = composer.handler
				val newSnapshot = target as StateSnapshot
				val newRecord = extra as StateRecord
				val previousSnapshot = snapshotSlot.snapshot
				// Each finally restores what its try replaced, innermost first: the invalidated
				// flag, then the composer's record, parent state and pending states, then the
				// snapshot.
				try {
					snapshotSlot.snapshot = newSnapshot
					val previousRecord = composer.currentRecord
					val previousRecords = composer.parentState
					val previousTable = composer.pendingStates
					// Both stay null while newRecord is current, and the matching finally gives
					// back their earlier values.
					composer.parentState = null
					composer.pendingStates = null
					try {
						composer.currentRecord = newRecord
						val previousInvalidationFlag = snapshotSlot.invalidated
						try {
							snapshotSlot.invalidated = false
							// Always fails; the slot and composer state are restored on the way out
							throw NullPointerException()
						} finally {
							snapshotSlot.invalidated = previousInvalidationFlag
						}
					} finally {
						composer.currentRecord = previousRecord
						composer.parentState = previousRecords
						composer.pendingStates = previousTable
					}
				} finally {
					snapshotSlot.snapshot = previousSnapshot
				}
			}
			else -> {
				val scrollOwner = (source as StateReader).value
				val scrollOwner2 = scrollOwner as ScrollOwner
				val channel = target as ChannelSource
				val channelOwner = channel.owner
				// The range is read once here and handed to the callbacks as a value.
				val visibleRange = channelOwner.state.value as ItemRange
				val scrollCallbacks = ScrollCallbacks(visibleRange, scrollOwner2)
				val previousScrollState = extra as LazyItemScope
				return ScrollAction(channel, scrollOwner2, previousScrollState, scrollCallbacks)
			}
		}
	}

}
