/*
 * Packs the arguments of three screen composables into one function object, and the constructor
 * used fixes which of three paths invoke takes. Variant 0 emits the activation screen itself. That
 * screen is a root node holding a header and a column; the column holds the title texts, the code
 * display, a status node showing either the loading indicator or the error message, and the
 * Keypad. Variants 1 and 2 unpack the same fields and hand them to
 * ActivationScreens.ActivationContent or CatalogComposablesKt.CatalogContent. The shared fields
 * hold different types per variant, so every cast in invoke relies on the constructor and the
 * variant matching.
 */
package activation

import app.catalog.CatalogComposablesKt
import app.catalog.CatalogUiState
import app.util2.AppUtils
import com.dorvivik.core.network.central.CentralError
import composeutil.ComposeUtils
import format.DurationFormatter
import app.log.ActivationScreens
import textutil.Checks
import app.ui4.ColorUtils
import app.ui4.ComposeScreens
import ui.ConfirmationFailure
import app.ui4.DimensionConstants
import app.ui4.TextComposables
import app.ui4.ThemeColors

// Variant 0 draws the activation screen body; variants 1 and 2 re-run their composables on recomposition.
internal class ActivationScreenLambda : (k0.m_2, Int) -> Unit {
    /**
     * Set only by the constructors: 2 for the catalog form, 1 for the form taking retryAfter
     * before onRestart, 0 for the form taking error after onSecondary. Invoke branches on it, and
     * any value other than 0 or 1 takes the catalog path.
     */
    private val variant: Int
    /**
     * Holds the code String in variants 0 and 1 and a CatalogUiState in variant 2; invoke casts it
     * without checking.
     */
    private val content: Any?
    private val onInput: (String) -> Unit
    /**
     * Holds an optional restart callback in variants 0 and 1 and a ConfirmationFailure in variant
     * 2.
     */
    private val restartOrFailure: Any?
    private val isLoading: Boolean
    /**
     * Holds an optional report callback in variants 0 and 1 and onRowAction in variant 2. Likewise
     * errorOrAction holds a CentralError? or onItemAction, and retryAfterOrAction holds a Long? or
     * onPageAction.
     */
    private val reportOrAction: Function<*>?
    private val errorOrAction: Any?
    private val retryAfterOrAction: Any?
    private val onPrimary: () -> Unit
    private val onSecondary: () -> Unit

    /**
     * Catalog form: it sets variant 2 and stores onRowAction, onItemAction and onPageAction in
     * reportOrAction, errorOrAction and retryAfterOrAction.
     */
    constructor(
        state: CatalogUiState,
        onInput: (String) -> Unit,
        failure: ConfirmationFailure,
        isLoading: Boolean,
        onRowAction: (Int) -> Unit,
        onItemAction: (Int) -> Unit,
        onPageAction: (Int) -> Unit,
        onPrimary: () -> Unit,
        onSecondary: () -> Unit,
        changed: Int,
    ) {
        variant = 2
        content = state
        this.onInput = onInput
        restartOrFailure = failure
        this.isLoading = isLoading
        reportOrAction = onRowAction
        errorOrAction = onItemAction
        retryAfterOrAction = onPageAction
        this.onPrimary = onPrimary
        this.onSecondary = onSecondary
    }

    /**
     * Variant 1 form, whose values invoke forwards to ActivationScreens.ActivationContent. Its
     * argument order differs from the variant 0 constructor: error comes second, and retryAfter
     * comes before onRestart.
     */
    constructor(
        code: String,
        error: CentralError?,
        isLoading: Boolean,
        onInput: (String) -> Unit,
        onPrimary: () -> Unit,
        onSecondary: () -> Unit,
        retryAfter: Long?,
        onRestart: (() -> Unit)?,
        onReport: (() -> Unit)?,
        changed: Int,
    ) {
        variant = 1
        content = code
        errorOrAction = error
        this.isLoading = isLoading
        this.onInput = onInput
        this.onPrimary = onPrimary
        this.onSecondary = onSecondary
        retryAfterOrAction = retryAfter
        restartOrFailure = onRestart
        reportOrAction = onReport
    }

    /**
     * Variant 0 form, used when invoke should emit the screen itself. It takes no changed
     * argument, takes error after onSecondary and takes retryAfter last, so positional calls must
     * follow this order.
     */
    constructor(
        code: String,
        isLoading: Boolean,
        onInput: (String) -> Unit,
        onPrimary: () -> Unit,
        onSecondary: () -> Unit,
        error: CentralError?,
        onRestart: (() -> Unit)?,
        onReport: (() -> Unit)?,
        retryAfter: Long?,
    ) {
        variant = 0
        content = code
        this.isLoading = isLoading
        this.onInput = onInput
        this.onPrimary = onPrimary
        this.onSecondary = onSecondary
        errorOrAction = error
        restartOrFailure = onRestart
        reportOrAction = onReport
        retryAfterOrAction = retryAfter
    }

    /**
     * Variant 0 reads changed only in its opening test. Variants 1 and 2 ignore it and pass a
     * k0.b_2.r result as the changed value instead.
     */
    override fun invoke(composer: k0.m_2, changed: Int) {
        when (variant) {
            0 -> {
                // These casts succeed only when the variant 0 constructor filled the fields. The
                // nullable casts let a null error, callback or retryAfter through.
                val code = content as String
                val error = errorOrAction as CentralError?
                val onRestart = restartOrFailure as (() -> Unit)?
                val onReport = reportOrAction as (() -> Unit)?
                val retryAfter = retryAfterOrAction as Long?
                val composerImpl = composer as k0.q_2
                // Everything below runs only when P returns true; otherwise the else branch calls
                // S and nothing is emitted. P gets changed and 1 plus whether changed and 3
                // differs from 2: changed 2 gives 0 and false, and changed 3 gives 1 and true.
                if (composerImpl.P(changed and 1, (changed and 3) != 2)) {
                    // The root modifier is built from layout.d_2.c with ThemeColors.background and
                    // d1.o_2.a.
                    val rootModifier = androidx.compose.foundation.a_2.b(
                        androidx.compose.foundation.layout.d_2.c,
                        ThemeColors.background,
                        d1.o_2.a,
                    )
                    // The same alignment value feeds the root measure policy and the header
                    // placement below.
                    val topStart = w0.b_2.a
                    val rootPolicy = v.o_2.d(topStart)
                    // Read before the node is begun, so that the later comparison with M() can
                    // decide whether the key-hash setter has to be applied.
                    val rootKey = composerImpl.P
                    val rootLocals = composerImpl.m()
                    val rootMaterialized = w0.n_2.b(composerImpl, rootModifier)
                    // One node constructor, and below one set of four setters, serve all four
                    // nodes this branch emits.
                    val nodeConstructor = v1.e_2.b
                    // Every node repeats this order: c0, then l(nodeConstructor) when O is true or
                    // m0() otherwise, then measure policy, locals, key hash and modifier. The key
                    // hash is applied only when O is true or M() differs from the key read before
                    // c0.
                    composerImpl.c0()
                    if (composerImpl.O) {
                        composerImpl.l(nodeConstructor)
                    } else {
                        composerImpl.m0()
                    }
                    val setMeasurePolicy = v1.e_2.e
                    k0.b_2.p(rootPolicy, composerImpl, setMeasurePolicy)
                    val setLocals = v1.e_2.d
                    k0.b_2.p(rootLocals, composerImpl, setLocals)
                    val setKeyHash = v1.e_2.f
                    if (composerImpl.O || composerImpl.M() != rootKey) {
                        ComposeUtils.applyCompositeKeyHash(rootKey, composerImpl, rootKey, setKeyHash)
                    }
                    val setModifier = v1.e_2.c
                    k0.b_2.p(rootMaterialized, composerImpl, setModifier)
                    val headerStyle = f2.i0_2(
                        0L,
                        android.support.v4.media.session.c_2.L(15),
                        null,
                        null,
                        0L,
                        0,
                        0L,
                        16777213,
                    )
                    val boxScope = androidx.compose.foundation.layout.b_2.a
                    val modifier = w0.j_2.a
                    // The header is placed in the root with the same topStart alignment and is
                    // offset by the screen start and top paddings.
                    ComposeScreens.Header(
                        androidx.compose.foundation.layout.a_2.m(
                            boxScope.a(modifier, topStart),
                            DimensionConstants.screenPaddingStart,
                            DimensionConstants.screenPaddingTop,
                            0f,
                            0f,
                            12,
                        ),
                        headerStyle,
                        null,
                        composerImpl,
                        48,
                        4,
                    )
                    // The column is aligned by w0.b_2.b instead of topStart. It has 62f in the
                    // slot where the header passes screenPaddingTop and is wrapped by d_2.c with
                    // 1f.
                    val columnModifier = androidx.compose.foundation.layout.d_2.c(
                        androidx.compose.foundation.layout.a_2.m(
                            boxScope.a(modifier, w0.b_2.b),
                            0f,
                            62f,
                            0f,
                            0f,
                            13,
                        ),
                        1f,
                    )
                    val columnPolicy = v.t_2.a(v.i_2.b, w0.b_2.n, composerImpl, 48)
                    val columnKey = composerImpl.P
                    val columnLocals = composerImpl.m()
                    val columnMaterialized = w0.n_2.b(composerImpl, columnModifier)
                    composerImpl.c0()
                    if (composerImpl.O) {
                        composerImpl.l(nodeConstructor)
                    } else {
                        composerImpl.m0()
                    }
                    k0.b_2.p(columnPolicy, composerImpl, setMeasurePolicy)
                    k0.b_2.p(columnLocals, composerImpl, setLocals)
                    if (composerImpl.O || composerImpl.M() != columnKey) {
                        ComposeUtils.applyCompositeKeyHash(columnKey, composerImpl, columnKey, setKeyHash)
                    }
                    k0.b_2.p(columnMaterialized, composerImpl, setModifier)
                    // The title colour comes from ColorUtils.accent, the same source the loading
                    // indicator colours use below.
                    val titleColor = ColorUtils.accent()
                    val titleSize = android.support.v4.media.session.c_2.K(8.5)
                    val titleSpacing = android.support.v4.media.session.c_2.J(0.26)
                    TextComposables.AppText(
                        "ACTIVAR ESTE DISPOSITIVO",
                        null,
                        titleColor,
                        titleSize,
                        null,
                        i2.r_2.c,
                        titleSpacing,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        null,
                        composerImpl,
                        12585990,
                        0,
                        261938,
                    )
                    // The r0.c_2.e calls between the texts take d_2.e(modifier, n) with n of 6f,
                    // 4f and 16f in turn; the status node later uses the same d_2.e with 30f.
                    r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifier, 6f))
                    TextComposables.AppText(
                        "Introduce tu código",
                        null,
                        d1.s_2.c,
                        android.support.v4.media.session.c_2.L(24),
                        i2.k_2.j,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        null,
                        composerImpl,
                        200070,
                        0,
                        262098,
                    )
                    r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifier, 4f))
                    TextComposables.AppText(
                        "Te lo da tu administrador, o tu dispositivo principal si ya tienes la aplicación. Ejemplo: ABCD-1234",
                        null,
                        d1.o_2.c(4288655527L),
                        android.support.v4.media.session.c_2.K(11.5),
                        null,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        null,
                        composerImpl,
                        3462,
                        0,
                        262130,
                    )
                    r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifier, 16f))
                    // Shows the code string as received, with dashes included; dashes are stripped
                    // only for the canSubmit check.
                    AppUtils.CodeDisplay(0, code, composerImpl, null)
                    // One status node wraps both the loading content and the error text, and its
                    // modifier is the same whichever of them is shown.
                    val statusModifier = androidx.compose.foundation.layout.d_2.e(modifier, 30f)
                    val statusPolicy = v.o_2.d(w0.b_2.e)
                    val statusKey = composerImpl.P
                    val statusLocals = composerImpl.m()
                    val statusMaterialized = w0.n_2.b(composerImpl, statusModifier)
                    composerImpl.c0()
                    if (composerImpl.O) {
                        composerImpl.l(nodeConstructor)
                    } else {
                        composerImpl.m0()
                    }
                    k0.b_2.p(statusPolicy, composerImpl, setMeasurePolicy)
                    k0.b_2.p(statusLocals, composerImpl, setLocals)
                    if (composerImpl.O || composerImpl.M() != statusKey) {
                        ComposeUtils.applyCompositeKeyHash(statusKey, composerImpl, statusKey, setKeyHash)
                    }
                    k0.b_2.p(statusMaterialized, composerImpl, setModifier)
                    // Read once, so the status branch and canSubmit see the same value.
                    val loading = isLoading
                    if (loading) {
                        // Each status branch opens with Y and its own key: -625779142 for loading,
                        // 2076319975 for an error and 2067401027 for neither. Each Y is matched by
                        // exactly one p(false) before the branches rejoin.
                        composerImpl.Y(-625779142)
                        val centerVertically = w0.b_2.k
                        val rowPolicy = v.g0_2.a(v.i_2.a, centerVertically, composerImpl, 48)
                        val rowKey = composerImpl.P
                        val rowLocals = composerImpl.m()
                        val rowMaterialized = w0.n_2.b(composerImpl, modifier)
                        composerImpl.c0()
                        if (composerImpl.O) {
                            composerImpl.l(nodeConstructor)
                        } else {
                            composerImpl.m0()
                        }
                        k0.b_2.p(rowPolicy, composerImpl, setMeasurePolicy)
                        k0.b_2.p(rowLocals, composerImpl, setLocals)
                        if (composerImpl.O || composerImpl.M() != rowKey) {
                            ComposeUtils.applyCompositeKeyHash(rowKey, composerImpl, rowKey, setKeyHash)
                        }
                        k0.b_2.p(rowMaterialized, composerImpl, setModifier)
                        val spinnerColor = ColorUtils.accent()
                        // The track colour is the accent colour with 0.18f applied through
                        // d1.s_2.b.
                        val trackColor = d1.s_2.b(ColorUtils.accent(), 0.18f)
                        h0.s_2.a(
                            androidx.compose.foundation.layout.d_2.h(modifier, 12f),
                            spinnerColor,
                            1.5f,
                            trackColor,
                            0,
                            composerImpl,
                            390,
                        )
                        r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.j(modifier, 8f))
                        TextComposables.AppText(
                            "Comprobando el c\u00f3digo\u2026",
                            null,
                            d1.o_2.c(4291416781L),
                            android.support.v4.media.session.c_2.L(11),
                            null,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            null,
                            null,
                            composerImpl,
                            3462,
                            0,
                            262130,
                        )
                        // The p(true) calls match the c0 calls one for one: this one ends the row,
                        // the one after the branch ends the status node, and the last two end the
                        // column and the root. That makes four c0 calls and four p(true) calls on
                        // the loading path.
                        composerImpl.p(true)
                        composerImpl.p(false)
                    } else {
                        // When there is no error and no loading, the status node holds nothing but
                        // the Y/p(false) pair.
                        if (error != null) {
                            composerImpl.Y(2076319975)
                            val userMessage = error.userMessage
                            // A non-null retryAfter appends a space and
                            // DurationFormatter.format(retryAfter) to the user message. A null
                            // retryAfter appends nothing, so the message is userMessage alone.
                            val suffix = retryAfter?.let { Checks.concat(" ", DurationFormatter.format(it)) } ?: ""
                            val message = ComposeUtils.concat(userMessage, suffix)
                            val errorColor = d1.o_2.c(4294948971L)
                            val errorSize = android.support.v4.media.session.c_2.K(11.5)
                            val errorWeight = i2.k_2.g
                            TextComposables.AppText(
                                message,
                                androidx.compose.foundation.layout.d_2.k(modifier, 520f),
                                errorColor,
                                errorSize,
                                errorWeight,
                                null,
                                0L,
                                p2.k_2(3),
                                0L,
                                0,
                                false,
                                0,
                                0,
                                null,
                                null,
                                null,
                                composerImpl,
                                200112,
                                0,
                                261584,
                            )
                        } else {
                            composerImpl.Y(2067401027)
                        }
                        composerImpl.p(false)
                    }
                    composerImpl.p(true)
                    // A code is complete once it has 8 characters without the dash.
                    val canSubmit = code.replace("-", "").length == 8 && !loading
                    // Only a retryable error changes the primary label. A non-retryable error or
                    // no error keeps Activar, and onPrimary is passed unchanged in both cases.
                    val primaryLabel = if (error != null && error.isRetryable) "Reintentar" else "Activar"
                    // A null label is passed when there is no restart callback, but the click
                    // handler built below is non-null either way.
                    val restartLabel = if (onRestart != null) "Reiniciar la app" else null
                    // The wrapper is remembered. A new one is built and stored with j0 only when
                    // g(onRestart) is true or the value from M() equals k0.l_2.a; otherwise the
                    // stored wrapper is cast and reused, so Keypad keeps getting the same
                    // instance.
                    val restartChanged = composerImpl.g(onRestart)
                    var restartHandler: Any? = composerImpl.M()
                    val empty = k0.l_2.a
                    if (restartChanged || restartHandler == empty) {
                        // Invokes onRestart only when it is non-null, so a click with no restart
                        // callback does nothing.
                        restartHandler = fun() { onRestart?.invoke() }
                        composerImpl.j0(restartHandler)
                    }
                    val onRestartClick = restartHandler as () -> Unit
                    // The report label and handler follow the restart pattern above and compare
                    // against the same k0.l_2.a value.
                    val reportLabel = if (onReport != null) "Notificar incidencia" else null
                    val reportChanged = composerImpl.g(onReport)
                    var reportHandler: Any? = composerImpl.M()
                    if (reportChanged || reportHandler == empty) {
                        reportHandler = fun() { onReport?.invoke() }
                        composerImpl.j0(reportHandler)
                    }
                    val onReportClick = reportHandler as () -> Unit
                    // Keypad gets onInput, onPrimary and onSecondary exactly as given to the
                    // constructor. The submit flag, the labels and the two wrapped handlers are
                    // computed in this branch.
                    KeypadKt.Keypad(
                        canSubmit,
                        onInput,
                        onPrimary,
                        onSecondary,
                        null,
                        primaryLabel,
                        restartLabel,
                        onRestartClick,
                        reportLabel,
                        onReportClick,
                        composerImpl,
                        0,
                    )
                    composerImpl.p(true)
                    composerImpl.p(true)
                } else {
                    composerImpl.S()
                }
            }
            // Unpacks the variant 1 fields with the same nullable casts as variant 0 and passes
            // them in constructor order, with the composer left uncast.
            1 -> {
                val code = content as String
                val error = errorOrAction as CentralError?
                val retryAfter = retryAfterOrAction as Long?
                val onRestart = restartOrFailure as (() -> Unit)?
                val onReport = reportOrAction as (() -> Unit)?
                val updatedChanged = k0.b_2.r(1)
                // The changed value passed is k0.b_2.r(1), not the changed argument invoke
                // received.
                ActivationScreens.ActivationContent(
                    code,
                    error,
                    isLoading,
                    onInput,
                    onPrimary,
                    onSecondary,
                    retryAfter,
                    onRestart,
                    onReport,
                    composer,
                    updatedChanged,
                )
            }
            else -> {
                // Catalog path: content, restartOrFailure and the three action fields are cast to
                // non-null types, which matches the non-null parameters of the catalog
                // constructor.
                val state = content as CatalogUiState
                val failure = restartOrFailure as ConfirmationFailure
                val onRowAction = reportOrAction as (Int) -> Unit
                val onItemAction = errorOrAction as (Int) -> Unit
                val onPageAction = retryAfterOrAction as (Int) -> Unit
                // Passes k0.b_2.r(24961) as the changed value rather than the incoming one.
                val updatedChanged = k0.b_2.r(24961)
                CatalogComposablesKt.CatalogContent(
                    state,
                    onInput,
                    failure,
                    isLoading,
                    onRowAction,
                    onItemAction,
                    onPageAction,
                    onPrimary,
                    onSecondary,
                    composer,
                    updatedChanged,
                )
            }
        }
    }
}
