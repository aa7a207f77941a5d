/*
 * Renders one label through a composable picked by `kind`, so a single class serves as a
 * `(Composer, Int) -> Unit` lambda for many screens. Most kinds forward the label and a
 * changed-flag value to another composable. Kinds 5, 11 and 12 check the changed flags themselves
 * and skip when nothing changed. Any other kind, negative ones included, falls back to
 * showExpiredService.
 */
package app.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composable que recibe una etiqueta; el `kind` selecciona qué composable usar.
 */
class StringScreen(
    val label: String,
    val kind: Int
) : Function2<Composer, Int, Unit> {

    /**
     * The single-label constructor selects kind 12, the hand-built box layout.
     */
    constructor(label: String) : this(label, 12)

    /**
     * The middle argument is dropped, and only the label and kind are kept.
     */
    constructor(label: String, ignored: Int, kind: Int) : this(label, kind)

    override fun invoke(composer: Composer, changed: Int) {
        // cada kind llama a un composable distinto con la etiqueta
        when (kind) {
            // Kinds 0, 4, 9, 10 and the fallback pass updateChangedFlags(1), while the other
            // forwarding kinds pass updateChangedFlags(7).
            0 -> app.catalog.drawCaption(label, composer, updateChangedFlags(1))
            1 -> drawValueText(label, composer, updateChangedFlags(7))
            2 -> app.player.Caption(label, composer, updateChangedFlags(7))
            3 -> app.account.ui.AccountText(label, composer, updateChangedFlags(7))
            4 -> app.account.ui.CodeDisplay(label, composer, updateChangedFlags(1))
            5 -> {
                // The body runs unless the low two changed bits equal 2; in that case the group is
                // skipped.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    r0.c_2.e(composer, androidx.compose.foundation.layout.d_2.e(Modifier, 13f))
                    app.ui4.Text(
                        label, null, app.account.ui.LabelColor, 10.sp, null, i2.r_2.c, 1.4.sp, null, 0L, 0,
                        false, 0, 0, null, null, null, composer, 12586368, 0, 261938
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            6 -> app.account.ui.SectionTitle(label, composer, updateChangedFlags(7))
            7 -> app.account.ui.ValueText(label, composer, updateChangedFlags(7))
            8 -> app.catalog.Badge(label, composer, updateChangedFlags(7))
            9 -> displaySectionHeader(label, composer, updateChangedFlags(1))
            10 -> app.account.ui.InfoText(label, composer, updateChangedFlags(1))
            11 -> {
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    app.account.ui.settingsContent(label, null, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            12 -> {
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Caja a pantalla completa: encabezado arriba y contenido debajo.
                    val boxModifier = androidx.compose.foundation.layout.d_2.c
                        .background(app.ui4.ScreenBackground, RectangleShape)
                    val alignment = w0.b_2.a
                    // The same alignment feeds both the measure policy and the header placement
                    // below.
                    val measurePolicy = v.o_2.d(alignment)
                    val compositeKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(boxModifier)
                    // A new layout node is created on first insertion, and on recomposition the
                    // existing node is reused. startReusableNode must be matched by the endNode
                    // call at the end of this branch.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    // Measure policy, composition locals and modifier are set on every pass
                    // through k0.b_2.p with their ComposeUiNode setters.
                    k0.b_2.p(measurePolicy, composer, ComposeUiNode.SetMeasurePolicy)
                    k0.b_2.p(localMap, composer, ComposeUiNode.SetResolvedCompositionLocals)
                    // The key hash is applied only on insertion or when it differs from the
                    // remembered one, so an unchanged hash causes no node update.
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        composer.updateRememberedValue(compositeKeyHash)
                        composer.apply(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    }
                    k0.b_2.p(materialized, composer, ComposeUiNode.SetModifier)
                    // The header sits in its own replace group, which is closed before the body is
                    // added.
                    composer.startReplaceGroup(200667374)
                    val headerStyle = TextStyle(fontSize = 15.sp)
                    val boxScope = androidx.compose.foundation.layout.b_2.a
                    app.ui4.HeaderLabel(
                        boxScope.a(Modifier, alignment)
                            .padding(start = app.ui4.HeaderPaddingStart, top = app.ui4.HeaderPaddingTop),
                        headerStyle, null, composer, 48, 4
                    )
                    composer.endReplaceGroup()
                    // The body is aligned with w0.b_2.b, padded 120.dp from the top, and passed to
                    // d_2.c with 1.0f.
                    val contentModifier = androidx.compose.foundation.layout.d_2.c(
                        boxScope.a(Modifier, w0.b_2.b).padding(top = 120.dp), 1.0f
                    )
                    app.ui4.MessageBody(label, contentModifier, 0.0f, composer, 0, 4)
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> app.ui4.showExpiredService(label, composer, updateChangedFlags(1))
        }
    }
}
