/*
 * Builds the paused-playback screen as a composable lambda, and the variant field set by the
 * constructor chooses what it draws. Variant 0 passes its stored state, focus flag, navigator and
 * callback straight to PlaybackComposables.SeekBar. Variant 1 first emits a gradient backdrop,
 * then three nodes over it: a header row holding the paused badge, a details column with the
 * title, season line, episode title, chips, synopsis and credits, and a bottom column with
 * progress, times and key hints. Every node opens with c0() and closes with a matching p(true).
 * Most conditional branches open with Y(key) and close with p(false), so these calls must stay
 * paired when content is added or removed.
 */
package app.player

import androidx.compose.foundation.layout.FillElement
import app.text.TextLayoutHandler

/**
 * Composable body of the paused-playback screen. Variant 0 re-invokes
 * [PlaybackComposables.SeekBar] on recomposition; variant 1 draws the paused overlay.
 */
class PlaybackScreenContent : o8.e_2 {
    /**
     * Chooses the branch in invoke. The first constructor sets 0 and the second sets 1, and any
     * value other than 0 takes the overlay branch.
     */
    @JvmField val variant: Int
    @JvmField val state: PlayerUiState
    @JvmField val isFocused: Boolean
    @JvmField val navigator: q.m1_2
    /**
     * In variant 0 this goes to SeekBar. In variant 1 it is stored inside the cached
     * TextLayoutHandler for the synopsis.
     */
    @JvmField val onSelect: o8.c_2

    /**
     * Seek-bar variant: sets variant to 0, so invoke forwards the four stored values to SeekBar.
     */
    constructor(state: PlayerUiState, isFocused: Boolean, navigator: q.m1_2, onSelect: o8.c_2, flags: Int) {
        variant = 0
        this.state = state
        this.isFocused = isFocused
        this.navigator = navigator
        this.onSelect = onSelect
    }

    /**
     * Overlay variant: sets variant to 1. It takes navigator first and has no flags argument,
     * which keeps the two overloads distinct.
     */
    constructor(navigator: q.m1_2, state: PlayerUiState, isFocused: Boolean, onSelect: o8.c_2) {
        variant = 1
        this.navigator = navigator
        this.state = state
        this.isFocused = isFocused
        this.onSelect = onSelect
    }

    /**
     * Called with the composer as the first argument and a changed bitmask as the second. Every
     * path returns c8.z_2.a.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (variant) {
            0 -> {
                val composer = composerArg as k0.m_2
                // Variant 0 never reads changedArg. The value handed to SeekBar comes from
                // k0.b_2.r(24583).
                val changed = k0.b_2.r(24583)
                PlaybackComposables.SeekBar(state, isFocused, navigator, onSelect, composer, changed)
                return c8.z_2.a
            }
            else -> {
                val composer = composerArg as k0.m_2
                val changed = changedArg as Int
                // shouldRun is false only when the low two bits of changed equal 2. For example,
                // changed = 2 gives false, while 0, 1 or 3 give true.
                val shouldRun = (changed and 3) != 2
                val forceFlag = changed and 1
                val composerImpl = composer as k0.q_2
                // The result of P, given the low bit and shouldRun, decides between emitting
                // everything below and the single S() call at the end.
                if (composerImpl.P(forceFlag, shouldRun)) {
                    // Full-screen vertical gradient behind the overlay
                    val fillMaxSize: FillElement = androidx.compose.foundation.layout.d_2.c
                    val scrim = PlayerPalette.scrim
                    // Sets four stops at positions 0, 0.45, 0.7 and 1. The scrim alpha falls from
                    // 0.96 through 0.9 and 0.45 to 0.25.
                    val stops = arrayOf(
                        c8.i_2(0.0f, d1.s_2(d1.s_2.b(scrim, 0.96f))),
                        c8.i_2(0.45f, d1.s_2(d1.s_2.b(scrim, 0.9f))),
                        c8.i_2(0.7f, d1.s_2(d1.s_2.b(scrim, 0.45f))),
                        c8.i_2(1.0f, d1.s_2(d1.s_2.b(scrim, 0.25f))),
                    )
                    // The gradient becomes the background of the fill-size modifier. It is emitted
                    // first, so the header, details and bottom nodes that follow are drawn over
                    // it.
                    v.o_2.a(androidx.compose.foundation.a_2.a(fillMaxSize, aa.m_2.r(stops, 0.0f, 0.0f, 14), null, 6), composerImpl, 6)

                    // Header row: paused badge and trailing content
                    val topCenter = w0.b_2.b
                    val boxScope = androidx.compose.foundation.layout.b_2.a
                    val modifierCompanion = w0.j_2.a
                    // The header spans the full width (fraction 1.0) and is aligned to topCenter
                    // through the box scope.
                    val headerModifier = androidx.compose.foundation.layout.d_2.c(boxScope.a(modifierCompanion, topCenter), 1.0f)
                    val horizontalPadding = y6.s0_2.a
                    val verticalPadding = y6.s0_2.b
                    // Applies horizontalPadding on both sides and verticalPadding on top only,
                    // with 0 at the bottom. The details and bottom columns reuse the same two
                    // values.
                    val paddedHeader = androidx.compose.foundation.layout.a_2.m(headerModifier, horizontalPadding, verticalPadding, horizontalPadding, 0.0f, 8)
                    val spaceBetween = v.i_2.d
                    val centerVertically = w0.b_2.k
                    // spaceBetween puts the badge row at the start of this row and HeaderEnd at
                    // the end.
                    val headerPolicy = v.g0_2.a(spaceBetween, centerVertically, composerImpl, 54)
                    val headerKey = composerImpl.P
                    val headerLocals = composerImpl.m()
                    val headerNodeModifier = w0.n_2.b(composerImpl, paddedHeader)
                    val constructor = v1.e_2.b
                    // Every node in this file uses the same emit sequence. It calls c0(), then
                    // l(constructor) when O is set or m0() otherwise, then sets the measure
                    // policy, the local map, the composite key and the modifier, in that order.
                    // The key is rewritten only when O is set or M() differs from the captured
                    // key. The node stays open until its matching p(true).
                    composerImpl.c0()
                    if (composerImpl.O) {
                        composerImpl.l(constructor)
                    } else {
                        composerImpl.m0()
                    }
                    val setMeasurePolicy = v1.e_2.e
                    k0.b_2.p(headerPolicy, composerImpl, setMeasurePolicy)
                    val setLocalMap = v1.e_2.d
                    k0.b_2.p(headerLocals, composerImpl, setLocalMap)
                    val setCompositeKey = v1.e_2.f
                    if (composerImpl.O || composerImpl.M() != headerKey) {
                        i4.a_2.w(headerKey, composerImpl, headerKey, setCompositeKey)
                    }
                    val setModifier = v1.e_2.c
                    k0.b_2.p(headerNodeModifier, composerImpl, setModifier)
                    // This spacing of 6 is shared by the badge row, the chip row and the modifier
                    // of every chip.
                    val gap: Float = 6f
                    // The badge row puts gap between the status badge and the "EN PAUSA" label and
                    // centres them vertically.
                    val badgePolicy = x0.a_2.d(gap, centerVertically, composerImpl, 54)
                    val badgeKey = composerImpl.P
                    val badgeLocals = composerImpl.m()
                    val badgeNodeModifier = w0.n_2.b(composerImpl, modifierCompanion)
                    composerImpl.c0()
                    if (composerImpl.O) {
                        composerImpl.l(constructor)
                    } else {
                        composerImpl.m0()
                    }
                    k0.b_2.p(badgePolicy, composerImpl, setMeasurePolicy)
                    k0.b_2.p(badgeLocals, composerImpl, setLocalMap)
                    if (composerImpl.O || composerImpl.M() != badgeKey) {
                        i4.a_2.w(badgeKey, composerImpl, badgeKey, setCompositeKey)
                    }
                    k0.b_2.p(badgeNodeModifier, composerImpl, setModifier)
                    // 11f sizes the status badge and is reused below as the height of the spacer
                    // before the credit lines.
                    val badgeSize: Float = 11f
                    PlaybackComposables.StatusBadge(PlaybackStatus.PAUSA, y6.v1_2.c(), badgeSize, composerImpl, 390)
                    val pausedColor = PlayerPalette.pausedLabel
                    val labelFont = PlaybackComposables.labelFont
                    y6.m2_2.a("EN PAUSA", null, pausedColor, android.support.v4.media.session.c_2.L(10), null, labelFont,
                            android.support.v4.media.session.c_2.J(0.24), null, 0L, 0, false, 0, 0, null, null,
                            null, composerImpl, 14159238, 0, 261938)
                    // Closes the badge row opened by the second c0(). HeaderEnd is then emitted as
                    // the header row's trailing child, and the following p(true) closes the header
                    // row.
                    composerImpl.p(true)
                    PlaybackComposables.HeaderEnd(null, composerImpl, 0)
                    composerImpl.p(true)

                    // Scrollable details column
                    val detailsModifier = d8.h0_2.b0(androidx.compose.foundation.layout.d_2.j(androidx.compose.foundation.layout.a_2.m(boxScope.a(modifierCompanion,
                            w0.b_2.a), horizontalPadding, verticalPadding + 62, 0.0f, verticalPadding + 70, 4), 490f), navigator, 12)
                    // The details column stacks its children from the top and aligns them to the
                    // start. Its modifier anchors it with w0.b_2.a, adds 62 above and 70 below on
                    // top of verticalPadding, passes 490f to d_2.j and passes navigator to
                    // d8.h0_2.b0.
                    val top = v.i_2.b
                    val start = w0.b_2.m
                    val detailsPolicy = v.t_2.a(top, start, composerImpl, 0)
                    val detailsKey = composerImpl.P
                    val detailsLocals = composerImpl.m()
                    val detailsNodeModifier = w0.n_2.b(composerImpl, detailsModifier)
                    composerImpl.c0()
                    if (composerImpl.O) {
                        composerImpl.l(constructor)
                    } else {
                        composerImpl.m0()
                    }
                    k0.b_2.p(detailsPolicy, composerImpl, setMeasurePolicy)
                    k0.b_2.p(detailsLocals, composerImpl, setLocalMap)
                    if (composerImpl.O || composerImpl.M() != detailsKey) {
                        i4.a_2.w(detailsKey, composerImpl, detailsKey, setCompositeKey)
                    }
                    k0.b_2.p(detailsNodeModifier, composerImpl, setModifier)
                    val uiState = this.state
                    // TitleBlock receives the whole state. The fields read below feed the
                    // remaining rows of this column.
                    PlaybackComposables.TitleBlock(uiState, composerImpl, 0)
                    val season = uiState.season
                    val year = uiState.year
                    val rating = uiState.rating
                    val episodeTitle = uiState.episodeTitle
                    val position = uiState.position
                    val duration = uiState.duration
                    val director = uiState.director
                    val cast = uiState.cast
                    val episode = uiState.episode
                    // The season line exists only when both season and episode are positive.
                    // Season 2 with episode 0 gives null, and then neither the 10-unit spacer nor
                    // the text is emitted.
                    val seasonLine: String? = if (season > 0 && episode > 0) {
                        i4.a_2.f(season, episode, "TEMPORADA ", " \u00b7 EPISODIO ")
                    } else {
                        null
                    }
                    // Both outcomes open a Y group with different keys and close it with p(false),
                    // so the group structure stays balanced in each case.
                    if (seasonLine == null) {
                        composerImpl.Y(1903644152)
                        composerImpl.p(false)
                    } else {
                        composerImpl.Y(1903644153)
                        r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifierCompanion, 10f))
                        y6.m2_2.a(seasonLine, null, y6.v1_2.c(), android.support.v4.media.session.c_2.L(11), null, labelFont,
                                android.support.v4.media.session.c_2.J(0.18), null, 0L, 0, false, 0, 0, null, null,
                                null, composerImpl, 14158848, 0, 261938)
                        composerImpl.p(false)
                    }
                    // The episode title is drawn at size 16 with at most 2 lines. The single
                    // p(false) after this if/else closes whichever Y was opened.
                    if (!x8.n_2.U(episodeTitle)) {
                        composerImpl.Y(1903850985)
                        r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifierCompanion, 4f))
                        y6.m2_2.a(episodeTitle, null, d1.s_2.c, android.support.v4.media.session.c_2.L(16), i2.k_2.i, null,
                                0L, null, 0L, 2, false, 2, 0, null, null, null, composerImpl, 200064, 3120, 251858)
                    } else {
                        composerImpl.Y(1876024827)
                    }
                    composerImpl.p(false)

                    // Chips: rating, year and the first non-blank genre
                    val chips = v4.r_2.x()
                    if (!x8.n_2.U(rating)) {
                        // The star prefix added here is what the D check below looks for when it
                        // picks the accent styling.
                        chips.add("\u2605 " + rating)
                    }
                    if (!x8.n_2.U(year)) {
                        chips.add(year)
                    }
                    // genres is split on both ',' and '/', and every part goes through q0. For
                    // example, "Drama, Comedia/Acción" yields three parts.
                    val genreParts: List<String> = x8.n_2.g0(uiState.genres, arrayOf(",", "/"), 6)
                    val trimmedGenres = ArrayList<String>(d8.o_2.e0(genreParts, 10))
                    for (part in genreParts) {
                        trimmedGenres.add(x8.n_2.q0(part).toString())
                    }
                    // The loop stops at the first candidate that U does not reject. If every part
                    // is rejected, firstGenre stays null and no genre chip is added.
                    var firstGenre: String? = null
                    for (candidate in trimmedGenres) {
                        if (!x8.n_2.U(candidate)) {
                            firstGenre = candidate
                            break
                        }
                    }
                    if (firstGenre != null) {
                        chips.add(firstGenre)
                    }
                    val builtChips = v4.r_2.p(chips)
                    val alignCenterVertically = w0.b_2.j
                    // With an empty chip list, neither the row nor its 9-unit spacer is emitted,
                    // only the shared empty-branch key.
                    if (!builtChips.isEmpty()) {
                        composerImpl.Y(1904378481)
                        r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifierCompanion, 9f))
                        val chipRowPolicy = x0.a_2.d(gap, alignCenterVertically, composerImpl, 6)
                        val chipRowKey = composerImpl.P
                        val chipRowLocals = composerImpl.m()
                        val chipRowNodeModifier = w0.n_2.b(composerImpl, modifierCompanion)
                        composerImpl.c0()
                        if (composerImpl.O) {
                            composerImpl.l(constructor)
                        } else {
                            composerImpl.m0()
                        }
                        k0.b_2.p(chipRowPolicy, composerImpl, setMeasurePolicy)
                        k0.b_2.p(chipRowLocals, composerImpl, setLocalMap)
                        if (composerImpl.O || composerImpl.M() != chipRowKey) {
                            i4.a_2.w(chipRowKey, composerImpl, chipRowKey, setCompositeKey)
                        }
                        k0.b_2.p(chipRowNodeModifier, composerImpl, setModifier)
                        // The per-chip loop sits in its own Y group. No p call follows the loop;
                        // the i4.a_2.z call after it is the only call before the next section, so
                        // it must stay in place if the loop or the row changes.
                        composerImpl.Y(-493343133)
                        val chipIterator = builtChips.listIterator(0)
                        while (chipIterator.hasNext()) {
                            val chip = chipIterator.next() as String
                            // A chip counts as the rating chip when D finds the star at its start.
                            // For a rating of 8.1, the chip "★ 8.1" gets accent text, a 0.12
                            // background alpha and a 0.35 border alpha. A year or genre chip uses
                            // y6.v1_2.c() with 0.07 and 0.22.
                            val isRating = x8.u_2.D(chip, "\u2605", false)
                            val shape = b0.e_2.b(4)
                            val chipFont = PlaybackComposables.labelFont
                            val chipFontSize = android.support.v4.media.session.c_2.L(11)
                            val chipWeight = i2.k_2.g
                            val textColor = if (isRating) PlayerPalette.accent else y6.v_2.b()
                            val backgroundBase: Long
                            val backgroundAlpha: Float
                            if (isRating) {
                                backgroundBase = PlayerPalette.accent
                                backgroundAlpha = 0.12f
                            } else {
                                backgroundBase = y6.v1_2.c()
                                backgroundAlpha = 0.07f
                            }
                            val chipBackground = androidx.compose.foundation.a_2.b(modifierCompanion, d1.s_2.b(backgroundBase, backgroundAlpha), shape)
                            // Every chip gets a 0.5 border drawn with the same b0.e_2.b(4) shape
                            // as its background.
                            val borderWidth = 0.5f
                            val borderBase: Long
                            val borderAlpha: Float
                            if (isRating) {
                                borderBase = PlayerPalette.accent
                                borderAlpha = 0.35f
                            } else {
                                borderBase = y6.v1_2.c()
                                borderAlpha = 0.22f
                            }
                            // The background modifier is wrapped by q8.a_2.g with the border
                            // width, colour and shape, then by a_2.j with gap. All chips share
                            // labelFont at size 11 and weight i2.k_2.g.
                            y6.m2_2.a(chip,
                                    androidx.compose.foundation.layout.a_2.j(q8.a_2.g(chipBackground, borderWidth, d1.s_2.b(borderBase, borderAlpha),
                                    shape), gap, 3), textColor, chipFontSize, chipWeight, chipFont, 0L, null, 0L, 0, false, 0, 0, null, null, null, composerImpl,
                                    1772544, 0, 262032)
                        }
                        i4.a_2.z(composerImpl, false, true, false)
                    } else {
                        composerImpl.Y(1876024827)
                        composerImpl.p(false)
                    }

                    // Synopsis, falling back to the description when blank
                    val synopsis = uiState.synopsis
                    // summary is the q0 result of the synopsis, unless U accepts that result; then
                    // it is the q0 result of the description. If the chosen text also satisfies U,
                    // only the empty-branch key is emitted.
                    val description = uiState.description
                    val trimmedSynopsis = x8.n_2.q0(synopsis).toString()
                    val summary = if (x8.n_2.U(trimmedSynopsis)) x8.n_2.q0(description).toString() else trimmedSynopsis
                    if (!x8.n_2.U(summary)) {
                        composerImpl.Y(1905367040)
                        r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifierCompanion, 10f))
                        val summaryColor = PlayerPalette.synopsis
                        val summaryFontSize = android.support.v4.media.session.c_2.L(13)
                        val summaryLineHeight = android.support.v4.media.session.c_2.L(20)
                        val expanded = this.isFocused
                        // Focus controls expansion. Unfocused text shows at most 4 lines, and
                        // focused text has no limit (Int.MAX_VALUE).
                        val maxLines = if (expanded) Int.MAX_VALUE else 4
                        val expandedChanged = composerImpl.h(expanded)
                        val callback = this.onSelect
                        // The TextLayoutHandler kept in the composer is rebuilt only when
                        // expandedChanged or g(callback) is true, or when M() returns k0.l_2.a.
                        // Otherwise the stored instance is reused.
                        val invalid = expandedChanged or composerImpl.g(callback)
                        var layoutCallback = composerImpl.M()
                        if (invalid || layoutCallback == k0.l_2.a) {
                            layoutCallback = TextLayoutHandler(1, callback, expanded)
                            composerImpl.j0(layoutCallback)
                        }
                        // maxLines and the handler are both derived from the same expanded flag.
                        // The text uses size 13 with a line height of 20.
                        y6.m2_2.a(summary, null, summaryColor, summaryFontSize, null, null, 0L, null, summaryLineHeight, 2, false, maxLines, 0, layoutCallback as o8.c_2, null,
                                null, composerImpl, 3456, 54, 218098)
                        composerImpl.p(false)
                    } else {
                        composerImpl.Y(1876024827)
                        composerImpl.p(false)
                    }
                    // The credits block is skipped only when both cast and director satisfy U.
                    // Otherwise the 11-unit spacer is emitted once, and each credit line is
                    // decided on its own.
                    if (x8.n_2.U(cast) && x8.n_2.U(director)) {
                        composerImpl.Y(1876024827)
                    } else {
                        composerImpl.Y(1905800079)
                        r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifierCompanion, badgeSize))
                        if (!x8.n_2.U(cast)) {
                            composerImpl.Y(1308405894)
                            PlaybackComposables.CreditLine("REPARTO", cast, composerImpl, 6)
                            composerImpl.p(false)
                        } else {
                            composerImpl.Y(1876024827)
                            composerImpl.p(false)
                        }
                        if (!x8.n_2.U(director)) {
                            composerImpl.Y(1308408268)
                            PlaybackComposables.CreditLine("DIRECCI\u00d3N", director, composerImpl, 6)
                        } else {
                            composerImpl.Y(1876024827)
                        }
                        // Closes the director branch in both cases, because neither of its
                        // branches calls p itself.
                        composerImpl.p(false)
                    }
                    // Closes the outer credits group, whether the branch was skipped or shown.
                    composerImpl.p(false)
                    // Closes the details column.
                    composerImpl.p(true)

                    // Bottom column: progress bar, times and key hints
                    val bottomModifier = androidx.compose.foundation.layout.d_2.c(boxScope.a(modifierCompanion, w0.b_2.h), 1.0f)
                    // Mirrors the header's padding: horizontal on both sides and verticalPadding
                    // at the bottom only. The column is full width and anchored with w0.b_2.h.
                    val paddedBottom = androidx.compose.foundation.layout.a_2.m(bottomModifier, horizontalPadding, 0.0f, horizontalPadding, verticalPadding, 2)
                    val bottomPolicy = v.t_2.a(v.i_2.b, start, composerImpl, 0)
                    val bottomKey = composerImpl.P
                    val bottomLocals = composerImpl.m()
                    val bottomNodeModifier = w0.n_2.b(composerImpl, paddedBottom)
                    composerImpl.c0()
                    if (composerImpl.O) {
                        composerImpl.l(constructor)
                    } else {
                        composerImpl.m0()
                    }
                    k0.b_2.p(bottomPolicy, composerImpl, setMeasurePolicy)
                    k0.b_2.p(bottomLocals, composerImpl, setLocalMap)
                    if (composerImpl.O || composerImpl.M() != bottomKey) {
                        i4.a_2.w(bottomKey, composerImpl, bottomKey, setCompositeKey)
                    }
                    k0.b_2.p(bottomNodeModifier, composerImpl, setModifier)
                    // A zero or negative duration gives 0 instead of dividing. For example,
                    // position 30000 with duration 120000 gives 0.25.
                    val progress: Float = if (duration > 0L) {
                        position.toFloat() / duration
                    } else {
                        0.0f
                    }
                    PlaybackComposables.ProgressBar(progress, null, null, 0L, composerImpl, 0, 14)
                    r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifierCompanion, 5f))
                    // The time row spans the full width, and spaceBetween separates elapsed time
                    // from the remaining-time text.
                    val timeRowModifier = androidx.compose.foundation.layout.d_2.c(modifierCompanion, 1.0f)
                    val timeRowPolicy = v.g0_2.a(v.i_2.d, alignCenterVertically, composerImpl, 6)
                    val timeRowKey = composerImpl.P
                    val timeRowLocals = composerImpl.m()
                    val timeRowNodeModifier = w0.n_2.b(composerImpl, timeRowModifier)
                    composerImpl.c0()
                    if (composerImpl.O) {
                        composerImpl.l(constructor)
                    } else {
                        composerImpl.m0()
                    }
                    k0.b_2.p(timeRowPolicy, composerImpl, setMeasurePolicy)
                    k0.b_2.p(timeRowLocals, composerImpl, setLocalMap)
                    if (composerImpl.O || composerImpl.M() != timeRowKey) {
                        i4.a_2.w(timeRowKey, composerImpl, timeRowKey, setCompositeKey)
                    }
                    k0.b_2.p(timeRowNodeModifier, composerImpl, setModifier)
                    // Elapsed time is emitted on this path whatever the duration.
                    val elapsed = PlaybackComposables.formatTime(position)
                    val white = d1.s_2.c
                    y6.m2_2.a(elapsed, null, white, android.support.v4.media.session.c_2.L(11), null, labelFont, 0L, null, 0L, 0,
                            false, 0, 0, null, null, null, composerImpl, 1576320, 0, 262066)
                    // Remaining time and the total appear only when duration is positive. A
                    // negative remainder is clamped to 0, then 59999 is added before dividing by
                    // 60000, so a partial minute counts as a whole one. 61000 ms gives 2, 60000
                    // gives 1, and 0 gives 0.
                    if (duration > 0L) {
                        composerImpl.Y(1893456336)
                        val remaining = duration - position
                        // Remaining time rounded up to whole minutes
                        y6.m2_2.a("QUEDAN " + ((if (remaining >= 0L) remaining else 0L) + 59999) / 60000 + " MIN   \u00b7   "
                                + PlaybackComposables.formatTime(duration), null, PlayerPalette.remainingText, android.support.v4.media.session.c_2.L(11), null, labelFont, 0L,
                                null, 0L, 0, false, 0, 0, null, null, null, composerImpl, 1576320, 0, 262066)
                    } else {
                        composerImpl.Y(1862914144)
                    }
                    // Closes the remaining-time branch. The p(true) after it closes the time row.
                    composerImpl.p(false)
                    composerImpl.p(true)
                    // This 9-unit spacer separates the time row from the hint line.
                    r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifierCompanion, 9f))
                    // A fixed hint line naming the OK, down and back keys. It is emitted on every
                    // overlay pass and never depends on state.
                    y6.m2_2.a("OK SIGUE   \u00b7   \u25bc LEER M\u00c1S   \u00b7   ATR\u00c1S QUITA ESTA PANTALLA",
                            null, PlayerPalette.hint, android.support.v4.media.session.c_2.L(10), null, labelFont,
                            android.support.v4.media.session.c_2.J(0.1), null, 0L, 0, false, 0, 0, null, null, null,
                            composerImpl, 14159238, 0, 261938)
                    // Closes the bottom column. The overlay path then returns without reaching
                    // S().
                    composerImpl.p(true)
                    return c8.z_2.a
                }
                // Reached only when P returned false, so none of the overlay's nodes are emitted.
                composerImpl.S()
                return c8.z_2.a
            }
        }
    }
}
