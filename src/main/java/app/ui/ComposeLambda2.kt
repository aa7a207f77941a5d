/*
 * Runs one of five composable or route-building bodies, picked by caseIndex, with two captured
 * values and three invocation arguments cast to the types that body expects. Case 0 appends one
 * navigation argument to a RouteBuilder, either as a path segment or as query entries. Cases 1
 * through 3 emit UI through ComposerImpl: a labelled box with an on-screen keyboard, a split panel
 * sized from a ratio, and a download progress block. Every other index forwards to
 * VpnScreens.panel. Composable bodies cache lambdas and placement objects in remembered slots,
 * comparing against the Composers.empty sentinel.
 */
package app.ui

import androidx.compose.foundation.layout.FillElement
import animation.VisibilityScope
import app.ui2.ActionRunner
import app.ui2.StateSetterLambda
import com.dorvivik.feature.update.DownloadState
import app.player.ComponentsKt
import app.player.LayoutPlacement
import components.Layouts
import components.SplitContent
import components.SplitState
import composehelpers.NodeHelpers
import draw.Clipping
import effects.SurfaceViews
import graphics.Color
import graphics.ColorFactory
import java.util.Locale
import layout.Spacers
import locals.CompositionLocals
import modifier.Alignment
import modifier.Materializer
import modifier.ModifierCompanion
import nav.CollectionNavType
import nav.NavType
import node.NodeSetters
import runtime.Composer
import runtime.ComposerImpl
import runtime.Composers
import runtime.MutableState
import runtime.StateReader2
import runtime.Updater
import scope.BoxPolicies
import scope.ColumnReceiver
import serial.Serializer
import shape.Shapes
import text.FontWeights
import unit.ConstraintsUtil
import ui.density.Density
import app.update.UpdateErrorMessages
import updateui.UpdateProgress
import account.status.VpnScreens
import vpnstate.Dimension
import app.ui4.KeyboardLayout
import widgets.Palette
import app.ui4.PendingResultGate
import app.ui4.TextComposables

/**
 * Lambdas de composición agrupadas en una sola clase; [caseIndex] elige cuál se ejecuta.
 */
class ComposeLambda2(
    @JvmField val capturedA: Any?,
    @JvmField val capturedB: Any?,
    @JvmField val caseIndex: Int
) : (Any?, Any?, Any?) -> Any? {

    /**
     * Builds an instance bound to the split-panel body by fixing caseIndex at 2, with the state
     * and content as the captured values.
     */
    constructor(state: SplitState, content: SplitContent) : this(state, content, 2) {
        Layouts.stableMarker
    }

    /**
     * The meaning of first, second and third depends on caseIndex, and each cast throws
     * ClassCastException if a caller passes the wrong types. The result is always Unit.
     */
    override fun invoke(first: Any?, second: Any?, third: Any?): Any? {
        val empty = Composers.empty
        val companion = ModifierCompanion.instance
        when (caseIndex) {
            // Receives the element index, argument name and NavType. It mutates the captured
            // builder rather than returning anything.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val argsByName = capturedA as Map<String, List<*>>
                val builder = capturedB as RouteBuilder
                val index = first as Int
                val argName = second as String
                val navType = third as NavType
                // A name missing from the map throws a NullPointerException here before any path
                // or query work is done.
                val values = argsByName[argName]!! as List<*>
                // Las colecciones y los argumentos opcionales van en la consulta; el resto en la ruta
                val paramType = if (navType !is CollectionNavType &&
                    !(builder.serializer as Serializer).descriptor().isElementOptional(index)
                ) ParamType.PATH else ParamType.QUERY
                when (paramType) {
                    ParamType.PATH -> {
                        // A path segment can hold only one value, so an empty list or a list of
                        // several values for a non-optional, non-collection argument is rejected.
                        if (values.size != 1) {
                            throw IllegalArgumentException(
                                "Expected one value for argument $argName, found ${values.size}values instead."
                            )
                        }
                        val value = values.single() as String
                        // For example, path "home" with argName "id" and values ["7"] becomes
                        // "home/7".
                        builder.path = (builder.path as String) + "/" + value
                    }
                    ParamType.QUERY -> {
                        // Each value becomes its own query entry under the same name, so ["a","b"]
                        // adds two entries and an empty list adds none.
                        for (value in values) {
                            builder.addQuery(argName, value as String)
                        }
                    }
                }
            }

            1 -> {
                val label = capturedA as MutableState
                val gate = capturedB as PendingResultGate
                first as ColumnReceiver
                val composer = second as Composer
                val flags = third as Int
                val impl = composer as ComposerImpl
                // shouldExecute gets whether bits 0x11 differ from 16 and bit 0 of flags. For
                // flags = 16 the first argument is false, and when the call returns false the
                // whole body is skipped.
                if (impl.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    val padding = 12f
                    Spacers.spacer(impl, androidx.compose.foundation.layout.d_2.e(companion, padding))
                    val clipped = Clipping.clip(
                        androidx.compose.foundation.layout.d_2.e(
                            androidx.compose.foundation.layout.d_2.c(companion, 1.0f), 30f
                        ),
                        Shapes.rounded(8)
                    )
                    val textColor = Color.baseColor
                    val modifier = androidx.compose.foundation.layout.a_2.k(
                        androidx.compose.foundation.a_2.b(
                            clipped, Color.withAlpha(textColor, 0.05f), ColorFactory.rectangle
                        ),
                        padding, 0.0f, 2
                    )
                    val measurePolicy = BoxPolicies.measurePolicy(Alignment.boxAlignment)
                    val keyHash = impl.compoundKeyHash
                    val localMap = impl.currentLocalMap()
                    val materialized = Materializer.materialize(impl, modifier)
                    val constructor = NodeSetters.constructor
                    // The node steps must stay in this order: start, then create or reuse, then
                    // set measure policy, locals, key hash and modifier. Only after that is the
                    // text child emitted and the node closed.
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    Updater.set(measurePolicy, impl, NodeSetters.setMeasurePolicy)
                    Updater.set(localMap, impl, NodeSetters.setLocalMap)
                    val setKeyHash = NodeSetters.setCompositeKeyHash
                    // The key hash is written only for a new node, or when the remembered value
                    // differs from the current hash, which avoids redundant updates on
                    // recomposition.
                    if (impl.inserting || impl.rememberedValue() != keyHash) {
                        NodeHelpers.updateKeyHash(keyHash, impl, keyHash, setKeyHash)
                    }
                    Updater.set(materialized, impl, NodeSetters.setModifier)
                    // An empty label shows the fixed placeholder in Palette.emptyTextColor.
                    // Otherwise the label's own text is drawn in the base color.
                    TextComposables.text(
                        if ((label.value as String).length == 0) "BAJA" else label.value as String,
                        null,
                        if ((label.value as String).length == 0) Palette.emptyTextColor else textColor,
                        android.support.v4.media.session.c_2.L(13), FontWeights.labelWeight, null,
                        android.support.v4.media.session.c_2.K(1.5), null, 0L, 0, false, 0, 0, null, null, null,
                        impl, 12782592, 0, 261970
                    )
                    // Closes the node opened by startReusableNode, so the spacer and keyboard
                    // below are siblings of the box, not children of it.
                    impl.end(true)
                    Spacers.spacer(impl, androidx.compose.foundation.layout.d_2.e(companion, 10f))
                    // Remembered slots are read by position. Both lambdas are created once, when
                    // the slot still holds the sentinel, and then reused, so this read order must
                    // stay the same on every composition.
                    var onChange = impl.rememberedValue()
                    if (onChange === empty) {
                        onChange = StateSetterLambda(label, 0)
                        impl.updateRememberedValue(onChange)
                    }
                    var onAction = impl.rememberedValue()
                    if (onAction === empty) {
                        onAction = ActionRunner(gate, 0)
                        impl.updateRememberedValue(onAction)
                    }
                    KeyboardLayout.show(
                        onChange as Function1<*, *>, null, onAction as Function0<*>, null, true, impl, 24966, 10
                    )
                } else {
                    impl.skipToGroupEnd()
                }
            }

            2 -> {
                val state = capturedA as SplitState
                val content = capturedB as SplitContent
                Layouts.stableMarker
                val boxScope = first as androidx.compose.foundation.layout.c_2
                val composer = second as Composer
                var flags = third as Int
                // When neither of bits 1 and 2 is set, the caller has not said whether boxScope
                // changed. The composer is asked, and 4 (changed) or 2 (unchanged) is OR-ed in;
                // from flags = 0 with a changed scope, flags becomes 4 and 4 and 0x13 = 0, which
                // is not 18, so the body runs.
                if ((flags and 6) == 0) {
                    flags = flags or if ((composer as ComposerImpl).changed(boxScope)) 4 else 2
                }
                val impl = composer as ComposerImpl
                if (impl.shouldExecute((flags and 0x13) != 18, flags and 1)) {
                    val fill: FillElement = androidx.compose.foundation.layout.d_2.c
                    val stateChanged = impl.changed(state)
                    var onView = impl.rememberedValue()
                    // The view callback is rebuilt whenever the state object changes identity, not
                    // only on first composition.
                    if (stateChanged || onView === empty) {
                        onView = androidx.room.b_2(state)
                        impl.updateRememberedValue(onView)
                    }
                    SurfaceViews.host(fill, onView as Function1<*, *>, impl, 6)
                    val maxWidth = ConstraintsUtil.width(boxScope.b)
                    // With maxWidth 1000 and ratio 0.4, splitWidth is 400. The fractional part is
                    // dropped by toInt.
                    val splitWidth = (maxWidth * state.ratio).toInt()
                    // Converts the 12 dp gap to pixels with the current density. At density 2 this
                    // gives 24.
                    val gap = (impl.consume(CompositionLocals.density) as Density).toPx(12f)
                    // Non-short-circuit or makes sure all three changedInt calls run every time,
                    // keeping the composer's slot sequence stable.
                    val changed = impl.changedInt(splitWidth) or impl.changedInt(maxWidth) or impl.changedInt(gap)
                    var placement = impl.rememberedValue()
                    if (changed || placement === empty) {
                        placement = LayoutPlacement(splitWidth, maxWidth, gap)
                        impl.updateRememberedValue(placement)
                    }
                    ComponentsKt.splitPanel(
                        content,
                        androidx.compose.ui.layout.a_2.a(companion, placement as Function3<*, *, *, *>),
                        impl,
                        0
                    )
                } else {
                    impl.skipToGroupEnd()
                }
            }

            3 -> {
                val downloading = capturedA as DownloadState.Downloading
                val progress = capturedB as StateReader2
                first as ColumnReceiver
                val composer = second as Composer
                val flags = third as Int
                val impl = composer as ComposerImpl
                if (impl.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    val fraction = (progress.value as Number).toFloat()
                    UpdateErrorMessages.codes
                    val bytesDownloaded = downloading.bytesDownloaded
                    val totalBytes = downloading.totalBytes
                    // Tamaños redondeados al MB más cercano
                    val builder: StringBuilder
                    // The half-megabyte offset makes integer division round to the nearest MB. For
                    // example, 1,572,864 bytes gives (1,572,864 + 524,288) / 1,048,576 = 2, and
                    // 10,000,000 bytes gives 10, producing "2 de 10 MB".
                    if (totalBytes > 0L) {
                        val halfMegabyte = 524288L
                        val megabyte = 1048576L
                        val downloadedMb = (bytesDownloaded + halfMegabyte) / megabyte
                        val totalMb = (totalBytes + halfMegabyte) / megabyte
                        builder = StringBuilder()
                        builder.append(downloadedMb)
                        builder.append(" de ")
                        builder.append(totalMb)
                    } else {
                        // With an unknown or zero total only the downloaded amount is shown, e.g.
                        // "2 MB", and the percentage below stays null.
                        val downloadedMb = (bytesDownloaded + 524288L) / 1048576L
                        builder = StringBuilder()
                        builder.append(downloadedMb)
                    }
                    val sizeText = builder.append(" MB").toString()
                    // The progress value is read again and clamped to 0..1 before scaling. For
                    // example, 0.456 becomes 45 after truncation, formatting as "45 %", and 1.3
                    // becomes "100 %".
                    val percentText: String? = if (downloading.totalBytes > 0L) {
                        val current = (progress.value as Number).toFloat()
                        String.format(Locale.ROOT, "%d %%", (current.coerceIn(0.0f, 1.0f) * 100).toInt())
                    } else {
                        null
                    }
                    // The bar receives the fraction as first read, without the clamping applied to
                    // the percentage text.
                    UpdateProgress.bar(fraction, 0, sizeText, percentText, impl)
                    Spacers.spacer(impl, androidx.compose.foundation.layout.d_2.e(companion, 12f))
                    TextComposables.text(
                        "Puedes seguir usando la aplicaci\u00f3n. Al terminar la descarga aparecer\u00e1 un aviso.",
                        null, Palette.hintTextColor, android.support.v4.media.session.c_2.K(11.5), null, null, 0L, null,
                        android.support.v4.media.session.c_2.L(17), 0, false, 0, 0, null, null, null, impl, 3078,
                        6, 261106
                    )
                } else {
                    impl.skipToGroupEnd()
                }
            }

            else -> {
                // Any caseIndex other than 0 to 3 lands here. The scope and flags are cast but
                // unused, and the panel is always composed with flags 0, with no skip check.
                val vpnState = capturedA as Dimension
                val onAction = capturedB as Function1<*, *>
                first as VisibilityScope
                val composer = second as Composer
                third as Int
                VpnScreens.panel(vpnState, onAction, composer, 0)
            }
        }
        // Every branch ends here, so the function's value is always Unit, including after case 0's
        // builder mutation.
        return Unit
    }
}
