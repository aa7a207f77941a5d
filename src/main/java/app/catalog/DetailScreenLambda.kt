/*
 * Holds up to four untyped slots plus an int, and when invoked with a composer casts them back and
 * passes them to a renderer chosen by kind. Each constructor fixes the slot layout for its kinds,
 * and invoke must cast each slot to the type that constructor stored, so the two always change
 * together. Kinds 0 to 4 delegate to other composables. Every other kind draws the option picker
 * inline, building nested layout nodes through one repeated open, configure and close sequence.
 */
package app.catalog

import androidx.compose.foundation.layout.FillElement
import app.dialogs.Dialogs
import app.settings.SettingsScreen
import app.ui.ChipIcon
import app.ui.Dimens
import app.ui.Palette
import app.ui.Texts
import app.ui.Widgets
import com.dorvivik.feature.catalog.ContentDetailViewModel
import com.dorvivik.feature.home.settings.ConfiguracionViewModel

/* Composable content lambda shared by several screens; [kind] selects what it renders. */

class DetailScreenLambda : Function2<k0.m_2, Int, Unit> {
  /**
   * Picks the branch in invoke: 0 to 4 delegate, and any other value, negative ones included,
   * reaches the inline option layout.
   */
  val kind: Int
  /**
   * Meaning depends on kind: the leading argument of DetailScreen.content for kind 0, the selected
   * option index for the inline layout, and a value OR-ed with 1 before being passed on for kinds
   * 1 to 4.
   */
  val intArg: Int
  /**
   * The slots are read back with casts in invoke, so a value of the wrong type for its kind fails
   * there with ClassCastException, not at construction.
   */
  val first: Any?
  val second: Any?
  val third: Any?
  val fourth: Any?

  constructor(
    intArg: Int,
    text: String,
    onSelect: o8.k_2,
    onDismiss: o8.a_2,
    viewModel: ContentDetailViewModel,
    flags: Int
  ) {
    kind = 0
    this.intArg = intArg
    first = text
    second = onSelect
    third = onDismiss
    fourth = viewModel
  }

  /**
   * General form used for kinds 2, 3 and 4. If it is given any other kind, invoke expects String,
   * String, String? and ArrayList in the four slots.
   */
  constructor(first: Any?, second: Any?, third: o8.a_2, fourth: o8.a_2, intArg: Int, kind: Int) {
    this.kind = kind
    this.first = first
    this.second = second
    this.third = third
    this.fourth = fourth
    this.intArg = intArg
  }

  constructor(title: String, heading: String, subtitle: String?, options: ArrayList<*>, selectedIndex: Int) {
    kind = 5
    first = title
    second = heading
    third = subtitle
    fourth = options
    intArg = selectedIndex
  }

  constructor(text: String, firstAction: o8.a_2, secondAction: o8.a_2, thirdAction: o8.a_2, changed: Int) {
    kind = 1
    first = text
    // The actions are stored crosswise, firstAction in third and secondAction in second. Kind 1 in
    // invoke reads third, then second, so DetailScreen.actions receives them in the order they
    // were given.
    third = firstAction
    second = secondAction
    fourth = thirdAction
    intArg = changed
  }

  override fun invoke(composer: k0.m_2, changed: Int) {
    when (kind) {
      0 -> DetailScreen.content(
        intArg,
        first as String,
        second as o8.k_2,
        third as o8.a_2,
        fourth as ContentDetailViewModel,
        composer,
        k0.b_2.r(1)
      )
      1 -> DetailScreen.actions(
        first as String,
        third as o8.a_2,
        second as o8.a_2,
        fourth as o8.a_2,
        composer,
        k0.b_2.r(intArg or 1)
      )
      2 -> SettingsScreen.content(
        first as ConfiguracionViewModel,
        second as o8.c_2,
        third as o8.a_2,
        fourth as o8.a_2,
        composer,
        k0.b_2.r(intArg or 1)
      )
      3 -> Dialogs.textDialog(
        first as String,
        second as String,
        third as o8.a_2,
        fourth as o8.a_2,
        composer,
        k0.b_2.r(intArg or 1)
      )
      4 -> Dialogs.resourceDialog(
        first as Int?,
        second as Int?,
        third as o8.a_2,
        fourth as o8.a_2,
        composer,
        k0.b_2.r(intArg or 1)
      )
      else -> {
        val title = first as String
        val heading = second as String
        val subtitle = third as String?
        val options = fourth as ArrayList<*>
        val composerImpl = composer as k0.q_2
        // The branch depends on the low two bits of changed: with changed = 2 the call gets 0 and
        // false. When P returns false, nothing below is emitted and S is called instead.
        if (composerImpl.P(changed and 1, (changed and 3) != 2)) {
          // Full-screen box with the background colour
          val fillMaxSize: FillElement = androidx.compose.foundation.layout.d_2.c
          val backgroundColor = Palette.background
          val rectangle = d1.o_2.a
          val rootModifier = androidx.compose.foundation.a_2.b(fillMaxSize, backgroundColor, rectangle)
          val rootPolicy = v.o_2.d(w0.b_2.a)
          val rootHash = composerImpl.P
          val rootLocals = composerImpl.m()
          val rootMaterialized = w0.n_2.b(composerImpl, rootModifier)
          val nodeFactory = v1.e_2.b
          // Every node below follows the same sequence: compute its policy, locals and
          // materialized modifier, call c0, then l(nodeFactory) or m0 depending on O, then apply
          // all of them through the setters captured in this root block.
          composerImpl.c0()
          if (composerImpl.O) {
            composerImpl.l(nodeFactory)
          } else {
            composerImpl.m0()
          }
          val setMeasurePolicy = v1.e_2.e
          k0.b_2.p(rootPolicy, composerImpl, setMeasurePolicy)
          val setLocals = v1.e_2.d
          k0.b_2.p(rootLocals, composerImpl, setLocals)
          val setHash = v1.e_2.f
          // The hash setter runs only when O is set or M() differs from the hash read before c0.
          if (composerImpl.O || composerImpl.M() != rootHash) {
            i4.a_2.w(rootHash, composerImpl, rootHash, setHash)
          }
          val setModifier = v1.e_2.c
          k0.b_2.p(rootMaterialized, composerImpl, setModifier)

          // Centred column with the icon, the texts and the options
          val boxScope = androidx.compose.foundation.layout.b_2.a
          val topCenter = w0.b_2.b
          // base is the starting modifier for every child, and each child chains its own sizing
          // onto it rather than onto rootModifier.
          val base = w0.j_2.a
          val sidePadding = Dimens.horizontalPadding
          val columnModifier = androidx.compose.foundation.layout.d_2.c(
            androidx.compose.foundation.layout.a_2.m(
              boxScope.a(base, topCenter),
              sidePadding,
              130f,
              sidePadding,
              0f,
              8
            ),
            1f
          )
          val columnPolicy = v.t_2.a(v.i_2.b, w0.b_2.n, composerImpl, 48)
          val columnHash = composerImpl.P
          val columnLocals = composerImpl.m()
          val columnMaterialized = w0.n_2.b(composerImpl, columnModifier)
          composerImpl.c0()
          if (composerImpl.O) {
            composerImpl.l(nodeFactory)
          } else {
            composerImpl.m0()
          }
          k0.b_2.p(columnPolicy, composerImpl, setMeasurePolicy)
          k0.b_2.p(columnLocals, composerImpl, setLocals)
          if (composerImpl.O || composerImpl.M() != columnHash) {
            i4.a_2.w(columnHash, composerImpl, columnHash, setHash)
          }
          k0.b_2.p(columnMaterialized, composerImpl, setModifier)

          // Round, bordered icon container
          val circleSize = androidx.compose.foundation.layout.d_2.h(base, 58f)
          val circleShape = b0.e_2.a
          val clipped = aa.d_2.n(circleSize, circleShape)
          val accent = Palette.accent
          val circleModifier = q8.a_2.g(
            androidx.compose.foundation.a_2.b(clipped, d1.s_2.b(accent, 0.08f), rectangle),
            0.75f,
            d1.s_2.b(accent, 0.45f),
            circleShape
          )
          val iconPolicy = v.o_2.d(w0.b_2.e)
          val iconHash = composerImpl.P
          val iconLocals = composerImpl.m()
          val iconMaterialized = w0.n_2.b(composerImpl, circleModifier)
          composerImpl.c0()
          if (composerImpl.O) {
            composerImpl.l(nodeFactory)
          } else {
            composerImpl.m0()
          }
          k0.b_2.p(iconPolicy, composerImpl, setMeasurePolicy)
          k0.b_2.p(iconLocals, composerImpl, setLocals)
          if (composerImpl.O || composerImpl.M() != iconHash) {
            i4.a_2.w(iconHash, composerImpl, iconHash, setHash)
          }
          k0.b_2.p(iconMaterialized, composerImpl, setModifier)
          Widgets.statusIcon(accent, 27, composerImpl, 54)
          // Closes the icon block. The row, column and box are closed by the three p(true) calls
          // at the end, so each of the four c0 calls pairs with one p(true).
          composerImpl.p(true)

          r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(base, 15f))
          Widgets.accentText(title, accent, null, composerImpl, 48, 4)
          r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(base, 6f))
          val headingColor = d1.s_2.c
          val headingSize = android.support.v4.media.session.c_2.L(23)
          val headingWeight = i2.k_2.k
          Texts.text(
            heading, androidx.compose.foundation.layout.d_2.k(base, 700f), headingColor, headingSize,
            headingWeight, null, 0L, p2.k_2(3), 0L, 0, false, 0, 0, null, null, null, composerImpl,
            200112, 0, 261584
          )
          // A null subtitle skips both its 7f spacer and its text. Both branches open a group with
          // a different key, and they share the p(false) that follows.
          if (subtitle != null) {
            composerImpl.Y(-545408449)
            r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(base, 7f))
            val subtitleColor = Palette.muted
            val subtitleSize = android.support.v4.media.session.c_2.K(11.5)
            val subtitleLineHeight = android.support.v4.media.session.c_2.L(17)
            Texts.text(
              subtitle, androidx.compose.foundation.layout.d_2.k(base, 480f), subtitleColor, subtitleSize,
              null, null, 0L, p2.k_2(3), subtitleLineHeight, 0, false, 0, 0, null, null, null, composerImpl,
              3504, 6, 260592
            )
          } else {
            composerImpl.Y(-566157214)
          }
          composerImpl.p(false)
          r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(base, 19f))

          // Row of options; the one at [intArg] is selected
          val rowPolicy = v.g0_2.a(v.f_2(8f), w0.b_2.j, composerImpl, 6)
          val rowHash = composerImpl.P
          val rowLocals = composerImpl.m()
          val rowMaterialized = w0.n_2.b(composerImpl, base)
          composerImpl.c0()
          if (composerImpl.O) {
            composerImpl.l(nodeFactory)
          } else {
            composerImpl.m0()
          }
          k0.b_2.p(rowPolicy, composerImpl, setMeasurePolicy)
          k0.b_2.p(rowLocals, composerImpl, setLocals)
          if (composerImpl.O || composerImpl.M() != rowHash) {
            i4.a_2.w(rowHash, composerImpl, rowHash, setHash)
          }
          k0.b_2.p(rowMaterialized, composerImpl, setModifier)
          composerImpl.Y(1092679450)
          // Each option must be a c8.i_2 whose d is a String and whose e is a ChipIcon. With
          // intArg = 2 and four options, only the third chip gets true; an index such as -1
          // selects none, and an empty list leaves the row empty.
          options.forEachIndexed { index, option ->
            val pair = option as c8.i_2
            Widgets.optionChip(pair.d as String, pair.e as ChipIcon, index == intArg, null, 0f, composerImpl, 0, 24)
          }
          composerImpl.p(false)
          // Closes the row, the column and the box, in the reverse of the order they were opened.
          composerImpl.p(true)
          composerImpl.p(true)
          composerImpl.p(true)
        } else {
          composerImpl.S()
        }
      }
    }
  }
}
