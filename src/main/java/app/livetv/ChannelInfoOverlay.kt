/*
 * Renders a full-screen information overlay for one live channel through the composer passed to
 * invoke. A gradient background box holds a header with logo, title, live marker and clock, a
 * column for the current programme, a column of upcoming programmes, and a footer with key hints.
 * ProgramUtils derives the current and upcoming programmes once, from programs and nowMillis, and
 * every section below reads those results. A scroll state keyed on the stream id and the current
 * programme start is shared by ReadMoreScrollEffect, the scrollable description and the read-more
 * hint. Each container repeats one fixed emission sequence, and every container opened must be
 * paired with a closing call in the same order.
 */
package app.livetv

import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.LayoutWeightElement
import com.dorvivik.core.model.UpstreamLiveStream
import designsystem.ChannelTitle
import designsystem.DescriptionColor
import designsystem.Label
import designsystem.LiveDotColor
import designsystem.LiveLabelColor
import designsystem.MutedTextColor
import designsystem.OverlayBaseColor
import designsystem.RichLabel
import designsystem.secondaryTextColor
import widgets.InfoChip
import widgets.SectionTitle
import widgets.UpcomingProgramRow
import java.util.Locale
import androidx.compose.ui.text.font.FontFamily.Companion.Monospace as labelFontFamily

/**
 * Everything the overlay shows comes from these constructor values, and stream may be null.
 * canReport only adds the report segment to the footer hint. onReadMore is handed to nothing but
 * ReadMoreScrollEffect.
 */
class ChannelInfoOverlay(
    private val stream: UpstreamLiveStream?,
    private val programs: List<EpgProgram>,
    private val nowMillis: Long,
    private val onReadMore: d9.i_2,
    private val canReport: Boolean
) : (o.v_2, k0.m_2, Int) -> Unit {

    override fun invoke(
        scope: o.v_2,
        composer: k0.m_2,
        changed: Int
    ) {
        // Returning before any composer call means a null stream emits nothing at all, not even
        // the scroll state or the effect.
        val safeStream = stream ?: return
        val timeFormatter = ProgramUtils.timeFormatter
        // current may be null, and each section that needs it checks for that; upcoming is
        // requested with a limit argument of 4.
        val current = ProgramUtils.findProgramAt(programs, nowMillis)
        val upcoming = ProgramUtils.getUpcomingPrograms(4, nowMillis, programs)
        val streamId = safeStream.streamId
        // programStart is null when no programme covers nowMillis, so the scroll key then varies
        // only with streamId.
        val programStart = current?.start

        // Scroll state keyed to the channel and the current programme
        val composerImpl = composer as k0.q_2
        val slotReader = composerImpl.F
        val slot = slotReader.g
        // The key joins a value read from the slot table, taken only while the slot index is below
        // its bound, with streamId and programStart. If that yields null, a k0.s0_2 built from the
        // same two values is used instead. Either way, a different channel or programme start
        // gives a different key.
        val joinedKey = k0.r_2.g(
            if (slot < slotReader.h) slotReader.m(slotReader.b, slot) else null,
            streamId,
            programStart
        )
        composerImpl.W(1504348465, joinedKey ?: k0.s0_2(streamId, programStart))
        // scrollState is created between the keyed W call and p(false), so it belongs to that
        // keyed group.
        val scrollState = d8.h0_2.Q(composerImpl)
        composerImpl.p(false)

        // The 120 step is converted by the object read from composerImpl, so scrollStepPx holds
        // the converted value rather than 120 itself.
        val scrollStepPx = (composerImpl.k(w1.i1_2.h) as q2.c_2).T(120f)
        val inputsChanged = composerImpl.i(onReadMore) or composerImpl.g(scrollState) or composerImpl.d(scrollStepPx)
        // The effect is cached in the composer and reused. A new ReadMoreScrollEffect is built and
        // stored only when onReadMore, scrollState or scrollStepPx reports a change, or when the
        // stored value is the k0.l_2.a marker. The checks are joined with or rather than ||, so
        // all three always run.
        var effect = composerImpl.M()
        if (inputsChanged || effect === k0.l_2.a) {
            effect = ReadMoreScrollEffect(onReadMore, scrollState, scrollStepPx, null)
            composerImpl.j0(effect)
        }
        @Suppress("UNCHECKED_CAST")
        k0.k0_2.f(scrollState, composerImpl, effect as (Any?, Any?) -> Any?)

        // Background gradient
        val fillElement: FillElement = androidx.compose.foundation.layout.d_2.c
        val baseColor = OverlayBaseColor
        // The three stops derive colours from OverlayBaseColor with factors 0.97, 0.94 and 0.82 at
        // positions 0, 0.58 and 1.
        val colorStops = arrayOf(
            Pair(0.0f, d1.s_2(d1.s_2.b(baseColor, 0.97f))),
            Pair(0.58f, d1.s_2(d1.s_2.b(baseColor, 0.94f))),
            Pair(1.0f, d1.s_2(d1.s_2.b(baseColor, 0.82f)))
        )
        val backgroundModifier = androidx.compose.foundation.a_2.a(fillElement, aa.m_2.r(colorStops, 0.0f, 0.0f, 14), null, 6)
        val boxPolicy = v.o_2.d(w0.b_2.a)
        // Every container below repeats this sequence: read P and the locals, build the node
        // modifier, call c0, and pass nodeFactory only while O is set. Then the measure policy,
        // locals, key hash and modifier are applied in that order. The key hash is written only
        // when O is set or the stored value differs from the key.
        val boxKey = composerImpl.P
        val boxLocals = composerImpl.m()
        val boxNodeModifier = w0.n_2.b(composerImpl, backgroundModifier)
        // nodeFactory and the setters read here are reused by every container in the overlay.
        val nodeFactory = v1.e_2.b
        composerImpl.c0()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.m0()
        }
        val setMeasurePolicy = v1.e_2.e
        k0.b_2.p(boxPolicy, composerImpl, setMeasurePolicy)
        val setLocals = v1.e_2.d
        k0.b_2.p(boxLocals, composerImpl, setLocals)
        val setKeyHash = v1.e_2.f
        if (composerImpl.O || composerImpl.M() != boxKey) {
            i4.a_2.w(boxKey, composerImpl, boxKey, setKeyHash)
        }
        val setModifier = v1.e_2.c
        k0.b_2.p(boxNodeModifier, composerImpl, setModifier)

        // Header: logo, channel name and live indicator
        val emptyModifier = w0.j_2.a
        val fullWidth = androidx.compose.foundation.layout.d_2.c(emptyModifier, 1.0f)
        val horizontalPadding = 48f
        // horizontalPadding is the first padding value for the header, the current-programme
        // column and the footer, so all three line up.
        val headerModifier = androidx.compose.foundation.layout.a_2.m(fullWidth, horizontalPadding, 32f, horizontalPadding, 0.0f, 8)
        val rowArrangement = v.i_2.a
        val rowAlignment = w0.b_2.k
        val headerPolicy = v.g0_2.a(rowArrangement, rowAlignment, composerImpl, 48)
        val headerKey = composerImpl.P
        val headerLocals = composerImpl.m()
        val headerNodeModifier = w0.n_2.b(composerImpl, headerModifier)
        composerImpl.c0()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.m0()
        }
        k0.b_2.p(headerPolicy, composerImpl, setMeasurePolicy)
        k0.b_2.p(headerLocals, composerImpl, setLocals)
        if (composerImpl.O || composerImpl.M() != headerKey) {
            i4.a_2.w(headerKey, composerImpl, headerKey, setKeyHash)
        }
        k0.b_2.p(headerNodeModifier, composerImpl, setModifier)
        val streamIcon = safeStream.streamIcon
        val name = safeStream.name
        val emptyText = ""
        // A null name is replaced here and again before ChannelTitle.build, so neither the logo
        // nor the title ever receives null.
        val channelName = name ?: ""
        val logoSize = 36f
        val smallGap = 6f
        ChannelLogo(streamIcon, channelName, logoSize, smallGap, android.support.v4.media.session.c_2.L(7), null, composerImpl, 28032)
        val spacing = 9f
        r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.j(emptyModifier, spacing))
        val weight = 1.0
        if (!(weight > 0.0)) {
            w.a_2.a("invalid weight; must be greater than zero")
        }
        val titleWeight = LayoutWeightElement(1.0f, true)
        val columnArrangement = v.i_2.b
        val columnAlignment = w0.b_2.m
        val titlePolicy = v.t_2.a(columnArrangement, columnAlignment, composerImpl, 0)
        val titleKey = composerImpl.P
        val titleLocals = composerImpl.m()
        val titleNodeModifier = w0.n_2.b(composerImpl, titleWeight)
        composerImpl.c0()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.m0()
        }
        k0.b_2.p(titlePolicy, composerImpl, setMeasurePolicy)
        k0.b_2.p(titleLocals, composerImpl, setLocals)
        if (composerImpl.O || composerImpl.M() != titleKey) {
            i4.a_2.w(titleKey, composerImpl, titleKey, setKeyHash)
        }
        k0.b_2.p(titleNodeModifier, composerImpl, setModifier)
        val title = ChannelTitle.build(safeStream.name ?: "")
        val titleFontSize = android.support.v4.media.session.c_2.L(14)
        val titleFontWeight = i2.k_2.i
        val textColor = d1.s_2.c
        RichLabel(title, null, textColor, titleFontSize, titleFontWeight, 0L, 0L, 2, false, 1, 0, null, null, null, null, composerImpl, 200064, 3120, 514002)
        val liveRowModifier = androidx.compose.foundation.layout.a_2.m(emptyModifier, 0.0f, 2f, 0.0f, 0.0f, 13)
        val liveRowPolicy = v.g0_2.a(rowArrangement, rowAlignment, composerImpl, 48)
        val liveRowKey = composerImpl.P
        val liveRowLocals = composerImpl.m()
        val liveRowNodeModifier = w0.n_2.b(composerImpl, liveRowModifier)
        composerImpl.c0()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.m0()
        }
        k0.b_2.p(liveRowPolicy, composerImpl, setMeasurePolicy)
        k0.b_2.p(liveRowLocals, composerImpl, setLocals)
        if (composerImpl.O || composerImpl.M() != liveRowKey) {
            i4.a_2.w(liveRowKey, composerImpl, liveRowKey, setKeyHash)
        }
        k0.b_2.p(liveRowNodeModifier, composerImpl, setModifier)
        val dotSize = 5f
        // The live dot is sized by dotSize, and the same value is reused as the spacing around the
        // separator label.
        v.o_2.a(
            androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.d_2.h(emptyModifier, dotSize), LiveDotColor, b0.e_2.a),
            composerImpl,
            0
        )
        r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.j(emptyModifier, 4f))
        val labelFont = labelFontFamily
        Label(
            "EN DIRECTO", null, LiveLabelColor, android.support.v4.media.session.c_2.L(7), null, labelFont,
            android.support.v4.media.session.c_2.J(0.18), null, 0L, 0, false, 0, 0, null, null, null, composerImpl,
            14158854, 0, 261938
        )
        Label(
            "\u00b7", androidx.compose.foundation.layout.a_2.k(emptyModifier, dotSize, 0.0f, 2), MutedTextColor,
            android.support.v4.media.session.c_2.L(7), null, labelFont, 0L, null, 0L, 0, false, 0, 0, null, null, null,
            composerImpl, 1575990, 0, 262064
        )
        // ClockText gets the same nowMillis used for the programme lookup, so the clock and the
        // programme data always agree.
        ClockText(nowMillis, null, secondaryTextColor(), composerImpl, 0)
        // This call comes after the live row's last child, and its three true arguments match the
        // three containers opened since the background box: header row, title column and live row.
        i4.a_2.z(composerImpl, true, true, true)

        // canReadMore is true only when the value read from scrollState is above zero, and it
        // alone decides whether the footer shows the read-more segment.
        val canReadMore = scrollState.d.g() > 0

        // Current programme
        val nowModifier = androidx.compose.foundation.layout.d_2.j(
            androidx.compose.foundation.layout.a_2.m(emptyModifier, horizontalPadding, 105f, 0.0f, 70f, 4),
            510f
        ).c(androidx.compose.foundation.layout.d_2.b)
        val nowPolicy = v.t_2.a(columnArrangement, columnAlignment, composerImpl, 0)
        val nowKey = composerImpl.P
        val nowLocals = composerImpl.m()
        val nowNodeModifier = w0.n_2.b(composerImpl, nowModifier)
        composerImpl.c0()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.m0()
        }
        k0.b_2.p(nowPolicy, composerImpl, setMeasurePolicy)
        k0.b_2.p(nowLocals, composerImpl, setLocals)
        if (composerImpl.O || composerImpl.M() != nowKey) {
            i4.a_2.w(nowKey, composerImpl, nowKey, setKeyHash)
        }
        k0.b_2.p(nowNodeModifier, composerImpl, setModifier)
        SectionTitle("AHORA", composerImpl, 6)
        r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(emptyModifier, smallGap))
        // Without a current programme only this fallback title appears; the chips, progress bar
        // and description are all skipped.
        val currentTitle = current?.title ?: "Sin informaci\u00f3n de programaci\u00f3n"
        Label(
            currentTitle, null, textColor, android.support.v4.media.session.c_2.L(32), i2.k_2.k, null,
            android.support.v4.media.session.c_2.J(-0.015), null, android.support.v4.media.session.c_2.K(32.6), 2,
            false, 3, 0, null, null, null, composerImpl, 200064, 3126, 250706
        )
        val chipAlignment = w0.b_2.j
        // Each branch opens exactly one Y group before the shared p(false) below, so the number of
        // calls is the same whichever branch runs. Inside the current-programme branch, the genre
        // branch opens its own group, closed by the p(false) that follows it.
        if (current != null) {
            composerImpl.Y(1650183509)
            r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(emptyModifier, 11f))
            val chipPolicy = v.g0_2.a(v.f_2(smallGap), chipAlignment, composerImpl, 6)
            val chipKey = composerImpl.P
            val chipLocals = composerImpl.m()
            val chipNodeModifier = w0.n_2.b(composerImpl, emptyModifier)
            composerImpl.c0()
            if (composerImpl.O) {
                composerImpl.l(nodeFactory)
            } else {
                composerImpl.m0()
            }
            k0.b_2.p(chipPolicy, composerImpl, setMeasurePolicy)
            k0.b_2.p(chipLocals, composerImpl, setLocals)
            if (composerImpl.O || composerImpl.M() != chipKey) {
                i4.a_2.w(chipKey, composerImpl, chipKey, setKeyHash)
            }
            k0.b_2.p(chipNodeModifier, composerImpl, setModifier)
            InfoChip(ProgramUtils.timeRange(current), true, composerImpl, 48, 0)
            val secondaryText = ProgramUtils.secondaryLabel(current)
            // Both outcomes call Y with distinct keys and then p(false), so the call sequence
            // stays balanced whether or not the secondary chip is shown.
            if (secondaryText == null) {
                composerImpl.Y(1833997271)
                composerImpl.p(false)
            } else {
                composerImpl.Y(1833997272)
                InfoChip(secondaryText, false, composerImpl, 0, 2)
                composerImpl.p(false)
            }
            // Only the first character is raised after lowercasing, so a result such as "IN 5 MIN"
            // becomes "In 5 min".
            val formattedTime = ProgramUtils.relativeTime(current, nowMillis)
                .lowercase(Locale.ROOT)
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
            InfoChip(formattedTime, false, composerImpl, 0, 2)
            // This closes the chip row, in which the time-range chip, the optional secondary chip
            // and the relative-time chip sit smallGap apart.
            composerImpl.p(true)
            r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(emptyModifier, spacing))
            // Progress is computed for nowMillis, and the bar is drawn 310 wide.
            ProgramProgressBar(
                ProgramUtils.progress(current, nowMillis), 2.5f,
                androidx.compose.foundation.layout.d_2.j(emptyModifier, 310f), 0.0f, composerImpl, 432, 8
            )
            // The text parsed from the description is the only scrollable part of the overlay. Its
            // modifier combines a weight with scrollState, the same state that drives the effect
            // and canReadMore.
            val genreText = ProgramUtils.parseCategories(current.description)
            if (genreText != null) {
                composerImpl.Y(1650900818)
                r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(emptyModifier, 15f))
                val bodyFontSize = android.support.v4.media.session.c_2.K(13.5)
                val lineHeight = android.support.v4.media.session.c_2.K(21.6)
                val descriptionColor = DescriptionColor
                if (!(weight > 0.0)) {
                    w.a_2.a("invalid weight; must be greater than zero")
                }
                Label(
                    genreText, d8.h0_2.b0(LayoutWeightElement(1.0f, false), scrollState, 12), descriptionColor,
                    bodyFontSize, null, null, 0L, null, lineHeight, 0, false, 0, 0, null, null, null, composerImpl,
                    3072, 6, 261104
                )
            } else {
                // This is the same key used by the no-programme branch below.
                composerImpl.Y(1643271594)
            }
            composerImpl.p(false)
        } else {
            composerImpl.Y(1643271594)
        }
        composerImpl.p(false)
        composerImpl.p(true)

        // Upcoming programmes
        val nextModifier = androidx.compose.foundation.layout.d_2.j(
            androidx.compose.foundation.layout.a_2.m(emptyModifier, 630f, 108.0f + 12, 0.0f, 0.0f, 12),
            282f
        )
        val nextPolicy = v.t_2.a(columnArrangement, columnAlignment, composerImpl, 0)
        val nextKey = composerImpl.P
        val nextLocals = composerImpl.m()
        val nextNodeModifier = w0.n_2.b(composerImpl, nextModifier)
        composerImpl.c0()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.m0()
        }
        k0.b_2.p(nextPolicy, composerImpl, setMeasurePolicy)
        k0.b_2.p(nextLocals, composerImpl, setLocals)
        if (composerImpl.O || composerImpl.M() != nextKey) {
            i4.a_2.w(nextKey, composerImpl, nextKey, setKeyHash)
        }
        k0.b_2.p(nextNodeModifier, composerImpl, setModifier)
        SectionTitle("A CONTINUACI\u00d3N", composerImpl, 6)
        r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(emptyModifier, 3f))
        // The loop runs inside its own Y and p(false) group, and only the first row is flagged,
        // through index == 0. With no upcoming programmes, only the section title is shown.
        composerImpl.Y(-1539877730)
        upcoming.forEachIndexed { index, program ->
            UpcomingProgramRow(program, index == 0, composerImpl, 0)
        }
        composerImpl.p(false)
        composerImpl.p(true)

        // Footer with key hints
        val footerAlignment = w0.b_2.g
        // The footer fills the box width and is aligned by footerAlignment, with 48 and 28 among
        // its padding values.
        val footerModifier = androidx.compose.foundation.layout.a_2.m(
            androidx.compose.foundation.layout.d_2.c(
                androidx.compose.foundation.layout.b_2.a.a(emptyModifier, footerAlignment),
                1.0f
            ),
            horizontalPadding, 0.0f, t4.a_2.b, 28f, 2
        )
        val footerPolicy = v.g0_2.a(rowArrangement, chipAlignment, composerImpl, 0)
        val footerKey = composerImpl.P
        val footerLocals = composerImpl.m()
        val footerNodeModifier = w0.n_2.b(composerImpl, footerModifier)
        composerImpl.c0()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.m0()
        }
        k0.b_2.p(footerPolicy, composerImpl, setMeasurePolicy)
        k0.b_2.p(footerLocals, composerImpl, setLocals)
        if (composerImpl.O || composerImpl.M() != footerKey) {
            i4.a_2.w(footerKey, composerImpl, footerKey, setKeyHash)
        }
        k0.b_2.p(footerNodeModifier, composerImpl, setModifier)
        val footerColumnModifier = androidx.compose.foundation.layout.d_2.c(emptyModifier, 1.0f)
        val footerColumnPolicy = v.t_2.a(v.i_2.b, columnAlignment, composerImpl, 0)
        val footerColumnKey = composerImpl.P
        val footerColumnLocals = composerImpl.m()
        val footerColumnNodeModifier = w0.n_2.b(composerImpl, footerColumnModifier)
        composerImpl.c0()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.m0()
        }
        k0.b_2.p(footerColumnPolicy, composerImpl, setMeasurePolicy)
        k0.b_2.p(footerColumnLocals, composerImpl, setLocals)
        if (composerImpl.O || composerImpl.M() != footerColumnKey) {
            i4.a_2.w(footerColumnKey, composerImpl, footerColumnKey, setKeyHash)
        }
        k0.b_2.p(footerColumnNodeModifier, composerImpl, setModifier)
        // The full-width divider is 0.5 high and takes its colour from d1.s_2.c, the base of the
        // title textColor, with factor 0.08.
        v.o_2.a(
            androidx.compose.foundation.a_2.b(
                androidx.compose.foundation.layout.d_2.e(androidx.compose.foundation.layout.d_2.c(emptyModifier, 1.0f), 0.5f),
                d1.s_2.b(d1.s_2.c, 0.08f),
                d1.o_2.a
            ),
            composerImpl,
            6
        )
        val hintRowModifier = androidx.compose.foundation.layout.a_2.m(
            androidx.compose.foundation.layout.d_2.c(emptyModifier, 1.0f), 0.0f, 11f, 0.0f, 0.0f, 13
        )
        val hintRowPolicy = v.g0_2.a(rowArrangement, rowAlignment, composerImpl, 48)
        val hintRowKey = composerImpl.P
        val hintRowLocals = composerImpl.m()
        val hintRowNodeModifier = w0.n_2.b(composerImpl, hintRowModifier)
        composerImpl.c0()
        if (composerImpl.O) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.m0()
        }
        k0.b_2.p(hintRowPolicy, composerImpl, setMeasurePolicy)
        k0.b_2.p(hintRowLocals, composerImpl, setLocals)
        if (composerImpl.O || composerImpl.M() != hintRowKey) {
            i4.a_2.w(hintRowKey, composerImpl, hintRowKey, setKeyHash)
        }
        k0.b_2.p(hintRowNodeModifier, composerImpl, setModifier)
        // The close and channel-change hints are always present; the read-more segment depends on
        // canReadMore and the report segment on canReport. For example, with canReadMore false and
        // canReport true, the text is the base hint followed only by the report segment.
        val hintText = "OK CERRAR   \u00b7   \u25b2\u25bc CAMBIAR DE CANAL" +
            (if (canReadMore) "   \u00b7   \u25c0\u25b6 LEER M\u00c1S" else "") +
            (if (canReport) "   \u00b7   MANT\u00c9N OK NOTIFICAR INCIDENCIA" else emptyText)
        Label(
            hintText, null, secondaryTextColor(), android.support.v4.media.session.c_2.L(8), null, labelFont,
            android.support.v4.media.session.c_2.J(0.14), null, 0L, 0, false, 0, 0, null, null, null, composerImpl,
            14158848, 0, 261938
        )
        if (!(weight > 0.0)) {
            w.a_2.a("invalid weight; must be greater than zero")
        }
        // The weighted spacer takes the row's remaining width, which pushes the trailing label to
        // the far end of the row.
        r0.c_2.e(composerImpl, LayoutWeightElement(1.0f, true))
        Label(
            "EL CANAL SIGUE EN DIRECTO DETR\u00c1S", null, MutedTextColor, android.support.v4.media.session.c_2.K(7.5),
            null, labelFont, android.support.v4.media.session.c_2.J(0.12), null, 0L, 0, false, 0, 0, null, null, null,
            composerImpl, 14158854, 0, 261938
        )
        // These four closings pair with the hint row, footer column, footer row and the background
        // box opened at the start. Adding or removing a container needs a matching change here.
        composerImpl.p(true)
        composerImpl.p(true)
        composerImpl.p(true)
        composerImpl.p(true)
    }
}
