/*
 * Dispatches one call to one of thirty operations, chosen by the code d fixed at construction and
 * applied to the captured value e together with the call's argument. Each branch casts e and the
 * argument to the types it needs, so a mismatched pair fails with a ClassCastException when
 * invoked. The branches bind query arguments to a statement, build serialization descriptors,
 * format map entries and labels, update view models and stores, and draw a segmented progress bar
 * using the pack and widthOf helpers. Any code outside 0 to 28 falls to the bundle-key check.
 */
package androidx.room

import android.os.Bundle
import androidx.media3.ui.compose.modifiers.b
import builders.DescriptorFactory
import builtins.GeneratedDescriptor
import builtins.SingletonSerializer
import builtins.TextSerializer
import builtins.TrioSerializer
import canvas.DrawingScope
import com.dorvivik.core.common.telemetry.EtvLogEvent
import com.dorvivik.core.network.cache.ResultadoBusqueda
import com.dorvivik.core.network.panel.puerta.ReglasDeLaPuerta
import com.dorvivik.core.network.tmdb.FuenteDeTmdb
import com.dorvivik.core.network.update.ApkInfo
import com.dorvivik.feature.catalog.CatalogViewModel
import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.splash.InitialLoadViewModel
import descriptors.ClassDescriptor
import descriptors.DescriptorBuilder
import descriptors.DescriptorKinds
import focus.FocusConfig
import focus.FocusStatus
import graphics.ColorValues
import launcher.LaunchResult
import layout.SizingScope
import layout.SizingTarget
import app.livetv.LiveTvUiState
import app.telemetry.LogFileStore
import mathutil.Bounds
import app.player.Colors
import app.player.SubtitleSegment
import polymorph.OpenPolymorphic
import render.AnimatableState
import app.catalog.CatalogIndexRepository
import app.schedule.ActivationStatus
import sqldb.Database
import database.Statement
import state.IndexStore
import sync.Latch
import sync.LatchWaiter
import textutil.Concat
import app.ui4.ThemeColors
import app.update.UpdateStateHolder
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

/**
 * Single-argument function whose operation is chosen by [d] and which works on the captured [e].
 */
class b_2(@JvmField val e: Any?, @JvmField val d: Int) : Function1<Any?, Any?> {

    // The waiter is not kept.
    constructor(e: Latch, waiter: LatchWaiter) : this(e, 13)

    /**
     * Fixes code 14, so invoking with a DrawingScope draws the bar for this segment.
     */
    constructor(e: SubtitleSegment) : this(e, 14)

    /**
     * Branches that only act return Unit, and the rest return the value they compute.
     */
    override fun invoke(o: Any?): Any? {
        val target = e
        when (d) {
            0 -> return (target as Callable<*>).call()
            1 -> {
                (target as f0).g = o as Database
                return Unit
            }
            2 -> return (target as q0_2).createOpenHelper(o as c_2)
            3 -> {
                (target as b_2).invoke(a_2(o as Statement))
                return Unit
            }
            4 -> {
                val query = target as b1_2
                val statement = o as Statement
                // k is the number of stored arguments, and positions run from 1 to k inclusive,
                // the same 1-based indexes the bind calls take.
                val count = query.k
                // Binds each stored argument according to its type code.
                if (1 <= count) {
                    var index = 1
                    while (true) {
                        // The type code picks the array that holds this position's value: 1 binds
                        // null, 2 a long from f, 3 a double from g, 4 text from h and 5 a blob
                        // from i. Any other code leaves the parameter unbound, and requireNotNull
                        // throws if a text or blob slot is null.
                        when (query.j[index]) {
                            1 -> statement.bindNull(index)
                            2 -> statement.bindLong(index, query.f[index])
                            3 -> statement.bindDouble(index, query.g[index])
                            4 -> statement.bindText(index, requireNotNull(query.h[index]))
                            5 -> statement.bindBlob(index, requireNotNull(query.i[index]))
                        }
                        // Stops after the last position, so with k = 3 positions 1, 2 and 3 are
                        // bound, and a k of 0 or less skips the loop entirely.
                        if (index == count) {
                            return Unit
                        }
                        index++
                    }
                }
                return Unit
            }
            5 -> return FuenteDeTmdb.guardarEstado(target as FuenteDeTmdb, o as String)
            // Uses a label when the element is the collection itself, so the collection is not
            // printed through its own toString.
            6 -> return if (o === target) "(this Collection)" else o.toString()
            7 -> {
                val entry = o as Map.Entry<*, *>
                // Formats the entry as key=value, and either side that is the map itself is
                // printed as a label instead of the map.
                return buildString {
                    val key = entry.key
                    append(if (key === target) "(this Map)" else key)
                    append('=')
                    val value = entry.value
                    append(if (value !== target) value else "(this Map)")
                }
            }
            8 -> {
                (target as CatalogViewModel).mover(o as Boolean)
                return Unit
            }
            9 -> return CatalogViewModel.keyFor(target as LinkedHashMap<*, *>, o as Int)
            10 -> {
                val repository = target as CatalogIndexRepository
                val index = o as Int
                return repository.memoriaDeCopias.falla("series", index)
            }
            11 -> return LiveTvViewModel.keyFor(target as LiveTvUiState, o as Int)
            12 -> {
                val details = target as Map<*, *>
                val entry = o as Map.Entry<*, *>
                val key = entry.key as ActivationStatus
                val count = (entry.value as Number).toInt()
                val detail = details[key] as String?
                return if (detail != null && !detail.isBlank()) {
                    key.name + "=" + count + "|" + detail
                } else {
                    key.name + "=" + count
                }
            }
            13 -> {
                (target as Latch).release(null)
                return Unit
            }
            14 -> {
                // Draws a bar with a highlighted range, a small marker and a round thumb.
                val segment = target as SubtitleSegment
                val scope = o as DrawingScope
                // The packed size keeps the width in the high 32 bits and the height in the low
                // 32, so masking takes the height.
                val height = Float.fromBits((scope.size() and 0xffffffffL).toInt())
                val two = 2f
                val centerY = height / two
                // If toPx(5f) gives 10 and the height is 40, then centerY is 20, the corner radius
                // is 5 and top is 15, which centers the bar vertically.
                val barHeight = scope.toPx(5f)
                val cornerRadius = barHeight / two
                val corner = pack(cornerRadius, cornerRadius)
                val base = ColorValues.base
                val trackColor = ColorValues.withAlpha(base, 0.18f)
                val top = centerY - cornerRadius
                // The track spans the full width, and the accent bar drawn over it covers progress
                // times width, so 0.5 of 200 px gives 100 px.
                scope.drawRoundRect(trackColor, pack(0f, top), pack(widthOf(scope), barHeight), corner)
                scope.drawRoundRect(
                    ThemeColors.accent(),
                    pack(0f, top),
                    pack(widthOf(scope) * segment.progress, barHeight),
                    corner
                )
                val rangeColor = ColorValues.withAlpha(ThemeColors.accent(), 0.42f)
                val rangeStart = segment.segmentStart
                // The range starts at segmentStart times width and is (segmentEnd minus
                // segmentStart) times width wide, drawn with square corners.
                scope.drawRect(
                    rangeColor,
                    pack(widthOf(scope) * rangeStart, top),
                    pack((segment.segmentEnd - rangeStart) * widthOf(scope), barHeight)
                )
                val markerColor = ColorValues.withAlpha(base, 0.55f)
                val one = 1f
                // The marker is 2 by 11 units before toPx, and subtracting 1 and 5.5 units centers
                // it on the marker position and on centerY.
                val markerLeft = widthOf(scope) * segment.marker - scope.toPx(one)
                val markerTop = centerY - scope.toPx(5.5f)
                val markerSize = pack(scope.toPx(two), scope.toPx(11f))
                val markerCorner = scope.toPx(one)
                scope.drawRoundRect(markerColor, pack(markerLeft, markerTop), markerSize, pack(markerCorner, markerCorner))
                val inset = 8f
                // Clamping keeps the thumb's center at least 8 units from either edge, so a thumb
                // of 0 lands at the left inset rather than at x 0.
                val thumbX = Bounds.clamp(
                    widthOf(scope) * segment.thumb,
                    scope.toPx(inset),
                    widthOf(scope) - scope.toPx(inset)
                )
                // Four concentric circles are drawn from radius 14 down to 8, and each smaller one
                // paints over the middle of the one before, leaving rings.
                scope.drawCircle(ThemeColors.accent(), scope.toPx(14f), pack(thumbX, centerY))
                scope.drawCircle(Colors.ringColor, scope.toPx(12.5f), pack(thumbX, centerY))
                scope.drawCircle(ColorValues.withAlpha(ThemeColors.accent(), 0.45f), scope.toPx(10.5f), pack(thumbX, centerY))
                scope.drawCircle(base, scope.toPx(inset), pack(thumbX, centerY))
                return Unit
            }
            15 -> {
                val polymorphic = target as OpenPolymorphic
                val builder = o as DescriptorBuilder
                // Builds a two-element descriptor: a text type field and a contextual value field
                // whose name includes the base class's simple name.
                builder.element("type", TextSerializer.descriptor)
                builder.element(
                    "value",
                    DescriptorFactory.build(
                        "kotlinx.serialization.Polymorphic<" + polymorphic.baseClass.simpleName + ">",
                        DescriptorKinds.contextual
                    )
                )
                builder.annotations = emptyList()
                return Unit
            }
            16 -> {
                val animatable = target as AnimatableState
                val config = o as FocusConfig
                // Focusable only while the content has at least one item.
                config.setFocusable(animatable.content.itemCount() > 0)
                return Unit
            }
            17 -> {
                val index = o as Int
                (target as IndexStore).update(index)
                return Unit
            }
            // An index outside the list throws, and the element must be a ResultadoBusqueda.
            18 -> return ((target as List<*>)[o as Int] as ResultadoBusqueda).id
            19 -> {
                val descriptor = target as ClassDescriptor
                val index = o as Int
                // Produces the element's name, a colon and its descriptor's serial name for the
                // given index.
                return descriptor.elementNames[index] + ": " + descriptor.elementDescriptors[index].serialName()
            }
            20 -> {
                val model = target as InitialLoadViewModel
                val resultado = o as LaunchResult
                // Only result code -1 triggers a retry, and any other code does nothing.
                if (resultado.code == -1) {
                    model.retry()
                }
                return Unit
            }
            // True only when both values exist and the version codes match, so a null on either
            // side gives false.
            21 -> {
                val info = target as ApkInfo?
                val installedCode = o as Long?
                return installedCode != null && info != null && installedCode == info.versionCode
            }
            22 -> {
                val holder = target as UpdateStateHolder
                val status = o as FocusStatus
                // busy follows focus and is true while focused.
                holder.busy.value = status.isFocused()
                return Unit
            }
            23 -> {
                val serializer = target as SingletonSerializer
                val builder = o as DescriptorBuilder
                builder.annotations = serializer.annotations
                return Unit
            }
            24 -> {
                val descriptor = target as GeneratedDescriptor
                val index = o as Int
                return descriptor.names[index] + ": " + descriptor.descriptorAt(index).serialName()
            }
            25 -> {
                val trio = target as TrioSerializer
                val builder = o as DescriptorBuilder
                // Adds three elements in the fixed order first, second, third, each taking its
                // serializer's descriptor.
                builder.element("first", trio.first.descriptor())
                builder.element("second", trio.second.descriptor())
                builder.element("third", trio.third.descriptor())
                return Unit
            }
            26 -> {
                val seen = target as LinkedHashSet<*>
                val list = o as List<*>
                return ReglasDeLaPuerta.primerNodoNuevo(list, seen)
            }
            27 -> {
                val store = target as LogFileStore
                val event = o as EtvLogEvent
                // Each event becomes one line of JSON ended by a newline.
                return Concat.of(store.gson.toJson(event), "\n")
            }
            28 -> return b(target as SizingScope, o as SizingTarget)
            else -> {
                // Handles any code other than 0 to 28: true when the bundle in the ref is null or
                // lacks the key, and false only when the key is present.
                val ref = target as Ref.ObjectRef<*>
                val key = o as String
                val bundle = ref.element
                return bundle == null || !(bundle as Bundle).containsKey(key)
            }
        }
    }
}

/** Packs two floats into one long, [x] in the high 32 bits and [y] in the low 32 bits. */
private fun pack(x: Float, y: Float): Long =
    (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

/** Width kept in the high 32 bits of the scope's packed size. */
private fun widthOf(scope: DrawingScope): Float = Float.fromBits((scope.size() shr 32).toInt())
