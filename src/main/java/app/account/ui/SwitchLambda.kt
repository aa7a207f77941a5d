/*
 * Packs seventeen unrelated two-argument function bodies into one callable and picks one by the
 * integer kind fixed at construction. Most kinds cast the first argument to a composer type and
 * the second to an Int, then emit UI or call a shared item builder. The other kinds pull an
 * identifier from a Device, AppVersion or ResultadoBusqueda, hand MemoryState entries to a helper,
 * post a delayed action to the main thread, or turn a controller's back-stack data into a Bundle.
 * No state is kept between calls beyond kind, so each invoke depends only on its two arguments.
 */
package app.account.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.dorvivik.core.network.cache.ResultadoBusqueda
import com.dorvivik.core.network.panel.devices.Device
import account.status.ErrorScreensKt
import app.update.DelegatingRunnable
import app.update.ListComposable
import app.search.MemoryState
import app.changelog.AppVersion
import app.ui4.ButtonStyle
import app.account.ui.ColorPalette
import app.ui4.ColorUtils
import app.ui4.ComposeScreens
import widgets.Spacing
import widgets.StyledLabels
import app.ui4.TextComposables
import app.ui4.UiComponents

// Several two-argument lambdas merged into one class; [kind] selects the body that runs.
class SwitchLambda(@JvmField val kind: Int) : (Any?, Any?) -> Any? {

    /**
     * Drops its first argument, so SwitchLambda(3, 5) behaves exactly like SwitchLambda(5).
     */
    constructor(ignored: Int, kind: Int) : this(kind)

    /**
     * Every branch casts both arguments, even the ones it never reads, so a caller must pass the
     * types its kind expects. For example, kind 3 with a String as first throws ClassCastException
     * at the cast before the version is touched. Any kind outside 0 to 16, negative ones included,
     * falls through to the else branch.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = first as k0.m_2
                val changed = second as Int
                val composerImpl = composer as k0.q_2
                // The check gets two values from the changed mask: its lowest bit, and whether
                // bits 0 and 1 together differ from 2. For changed = 2 it gets 0 and false; for
                // changed = 3 it gets 1 and true. When the check fails, S is called and nothing is
                // emitted.
                if (composerImpl.P(changed and 1, (changed and 3) != 2)) {
                    val modifier = w0.j_2.a
                    r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifier, 11))
                    // The trailing integers are passed exactly as they stand; the defaults after
                    // the colour and size are left in their positions, so adding or removing an
                    // argument shifts every slot after it.
                    TextComposables.styledText(
                        "Si generas otro ahora, contarán dos códigos sin utilizar seguidos y la generación quedará en pausa.",
                        androidx.compose.foundation.layout.d_2.k(modifier, 470), AppColors.hintText,
                        android.support.v4.media.session.c_2.K(10.5), null, null, 0L,
                        p2.k_2(3), 0L, 0, false, 0, 0, null, null, null,
                        composerImpl, 3510, 0, 261616)
                } else {
                    composerImpl.S()
                }

                return Unit
            }
            1 -> {
                val index = first as Int
                val device = second as Device
                // Falls back in order: peerId as text, then publicKey, then a value built from the
                // list index and a fixed prefix. A device with a null peerId and a publicKey of
                // "k1" yields "k1" whatever its index is.
                return device.peerId?.toString()
                    ?: device.publicKey
                    ?: i4.a_2.g(index, "dispositivo-")
            }
            2 -> {
                val composer = first as k0.m_2
                second as Int
                // The Int in second is cast but not used; the same fixed value from k0.b_2.r(1) is
                // passed on every call.
                AccountSections.sectionItem(k0.b_2.r(1), composer)
                return Unit
            }
            3 -> {
                first as Int
                val version = second as AppVersion
                // Only the AppVersion's id is returned; the Int in first is cast and then ignored.
                return version.id
            }
            4 -> {
                first as t0.b_2
                val state = second as MemoryState
                // Passes the full entry set of positions with ";" and an EntryLambda of kind 17;
                // the order of the result follows the iteration order of that map.
                return d8.n_2.D0(
                    state.positions.entries, ";", null, null, EntryLambda(17), 30)
            }
            5 -> {
                first as Int
                val result = second as ResultadoBusqueda
                // Returns the search result's id unchanged; the index is ignored.
                return result.id
            }
            6 -> {
                val composer = first as k0.m_2
                val changed = second as Int
                val composerImpl = composer as k0.q_2
                if (composerImpl.P(changed and 1, (changed and 3) != 2)) {
                    // Uses the same box set-up sequence as kind 15, but its colour is derived from
                    // a base with the 0.72f factor rather than taken from a palette.
                    val background = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.d_2.c,
                        d1.s_2.b(d1.s_2.b, 0.72f), d1.o_2.a)
                    val measurePolicy = v.o_2.d(w0.b_2.e)
                    val compositeKeyHash = composerImpl.P
                    val localMap = composerImpl.m()
                    val materialized = w0.n_2.b(composerImpl, background)
                    val nodeFactory = v1.e_2.b
                    // Each c0 call in this class is matched by one p(true) later in the same
                    // branch. There is one pair here and two in kind 15, so any new child node
                    // must keep that pairing.
                    composerImpl.c0()
                    if (composerImpl.O) {
                        composerImpl.l(nodeFactory)
                    } else {
                        composerImpl.m0()
                    }

                    k0.b_2.p(measurePolicy, composerImpl, v1.e_2.e)
                    k0.b_2.p(localMap, composerImpl, v1.e_2.d)
                    val setHash = v1.e_2.f
                    // The hash is written on the first pass (O true) or whenever the stored value
                    // no longer matches compositeKeyHash. It is skipped otherwise, so an unchanged
                    // node is not rewritten.
                    if (composerImpl.O || composerImpl.M() != compositeKeyHash) {
                        i4.a_2.w(compositeKeyHash, composerImpl, compositeKeyHash, setHash)
                    }

                    k0.b_2.p(materialized, composerImpl, v1.e_2.c)
                    ListComposable.noticeText(6,
                        "En el siguiente aviso, elige «Instalar» con las flechas del mando y pulsa OK.",
                        composerImpl, null)
                    composerImpl.p(true)
                } else {
                    composerImpl.S()
                }

                return Unit
            }
            7 -> {
                val delayMillis = first as Long
                val action = second as o8.a_2
                // A fresh Handler bound to the main Looper is made on every call, so the action
                // runs on the main thread even when invoke is called elsewhere. Handler treats a
                // negative delay as zero.
                Handler(Looper.getMainLooper()).postDelayed(DelegatingRunnable(0, action), delayMillis)
                return Unit
            }
            8 -> {
                val composer = first as k0.m_2
                second as Int
                // Kinds 8 and 9 have identical bodies, as do kinds 13 and 14; changing one does
                // not change its twin.
                ListComposable.listItem(k0.b_2.r(1), composer)
                return Unit
            }
            9 -> {
                val composer = first as k0.m_2
                second as Int
                ListComposable.listItem(k0.b_2.r(1), composer)
                return Unit
            }
            10 -> {
                val delayMillis = first as Long
                val action = second as o8.a_2
                // The same as kind 7 except that DelegatingRunnable gets selector 1 instead of 0.
                Handler(Looper.getMainLooper()).postDelayed(DelegatingRunnable(1, action), delayMillis)
                return Unit
            }
            11 -> {
                val composer = first as k0.m_2
                second as Int
                ListComposable.footerItem(k0.b_2.r(1), composer)
                return Unit
            }
            12 -> {
                // Saves the navigation controller state into a Bundle
                first as t0.b_2
                val controller = second as w3.z_2
                // Reads the back stack, the destination-to-id map and the saved per-id states from
                // the controller's inner object before anything is written.
                val state = controller.b
                val backStackStates = state.m
                val backStack = state.f
                val backStackMap = state.l
                val navigatorNames = ArrayList<String>()
                val navigatorState = a.a_2.p()
                for (entry in d8.c0_2.L(state.s_3.a).entries) {
                    entry.key as String
                    entry.value as w3.l0_2
                }

                // savedState stays null until some section has data, so a controller with nothing
                // to save and no handled deep link returns null rather than an empty Bundle. Each
                // section below creates the Bundle only if an earlier one has not.
                var savedState: Bundle? = null
                if (!navigatorNames.isEmpty()) {
                    savedState = a.a_2.p()
                    d8.h0_2.N("android-support-nav:controller:navigatorState:names", navigatorState, navigatorNames)
                    d8.h0_2.K(savedState, "android-support-nav:controller:navigatorState", navigatorState)
                }

                if (!backStack.isEmpty()) {
                    if (savedState == null) {
                        savedState = a.a_2.p()
                    }

                    val backStackBundles = ArrayList<Bundle>()
                    // Each entry becomes its own Bundle holding an id, a destination id, args and
                    // saved state. Null args are replaced by a new empty Bundle, so the args key
                    // is always present.
                    for (item in backStack) {
                        val backStackEntry = item as w3.j_2
                        val destinationId = backStackEntry.e.e.b
                        val entryId = backStackEntry.i
                        val entryState = backStackEntry.k
                        var args: Bundle? = entryState.a()
                        val entrySavedState = a.a_2.p()
                        entryState.h.B(entrySavedState)
                        val entryBundle = a.a_2.p()
                        d8.h0_2.L(entryBundle, "nav-entry-state:id", entryId)
                        entryBundle.putInt("nav-entry-state:destination-id", destinationId)
                        if (args == null) {
                            args = a.a_2.p()
                        }

                        d8.h0_2.K(entryBundle, "nav-entry-state:args", args)
                        d8.h0_2.K(entryBundle, "nav-entry-state:saved-state", entrySavedState)
                        backStackBundles.add(entryBundle)
                    }

                    savedState.putParcelableArrayList("android-support-nav:controller:backStack", backStackBundles)
                }

                if (!backStackMap.isEmpty()) {
                    if (savedState == null) {
                        savedState = a.a_2.p()
                    }

                    // The destination ids and their string ids are written as two parallel
                    // collections in map iteration order, with the same index in each. A null id
                    // is stored as an empty string so both keep the same length. For example, {5
                    // to "a", 9 to null} gives destination ids [5, 9] and ids ["a", ""].
                    val destinationIds = IntArray(backStackMap.size)
                    val backStackIds = ArrayList<String>()
                    var index = 0
                    for (entry in backStackMap.entries) {
                        val destinationId = (entry.key as Number).toInt()
                        val id = entry.value as String?
                        destinationIds[index] = destinationId
                        backStackIds.add(id ?: "")
                        index++
                    }

                    savedState.putIntArray("android-support-nav:controller:backStackDestIds", destinationIds)
                    d8.h0_2.N("android-support-nav:controller:backStackIds", savedState, backStackIds)
                }

                if (!backStackStates.isEmpty()) {
                    if (savedState == null) {
                        savedState = a.a_2.p()
                    }

                    val stateIds = ArrayList<String>()
                    // Each id gets its own list stored under a key built from the id, so an id "x"
                    // is stored under the backStackStates key followed by ":x". The collected ids
                    // are written at the end so that a reader can find every per-id list.
                    for (entry in backStackStates.entries) {
                        val id = entry.key as String
                        val states = entry.value as Iterable<*>
                        stateIds.add(id)
                        val stateBundles = ArrayList<Bundle>()
                        for (item in states) {
                            val entryState = (item as w3.k_2).a
                            val entryBundle = a.a_2.p()
                            d8.h0_2.L(entryBundle, "nav-entry-state:id", entryState.a_3)
                            entryBundle.putInt("nav-entry-state:destination-id", entryState.b)
                            // Unlike the back-stack loop above, the saved state here is copied
                            // from the stored entry as it is, and only the args get a default
                            // empty Bundle.
                            var args = entryState.c as Bundle?
                            if (args == null) {
                                args = a.a_2.p()
                            }

                            d8.h0_2.K(entryBundle, "nav-entry-state:args", args)
                            d8.h0_2.K(entryBundle, "nav-entry-state:saved-state", entryState.d as Bundle?)
                            stateBundles.add(entryBundle)
                        }

                        savedState.putParcelableArrayList("android-support-nav:controller:backStackStates:$id", stateBundles)
                    }

                    d8.h0_2.N("android-support-nav:controller:backStackStates", savedState, stateIds)
                }

                // The deep-link flag is written only when it is true, so a missing key means
                // false.
                if (controller.e) {
                    if (savedState == null) {
                        savedState = a.a_2.p()
                    }

                    savedState.putBoolean("android-support-nav:controller:deepLinkHandled", controller.e)
                }

                return savedState
            }
            13 -> {
                val composer = first as k0.m_2
                second as Int
                ComposeScreens.screenItem(k0.b_2.r(1), composer)
                return Unit
            }
            14 -> {
                val composer = first as k0.m_2
                second as Int
                ComposeScreens.screenItem(k0.b_2.r(1), composer)
                return Unit
            }
            15 -> {
                val composer = first as k0.m_2
                val changed = second as Int
                val composerImpl = composer as k0.q_2
                if (composerImpl.P(changed and 1, (changed and 3) != 2)) {
                    // Builds a full-size box with an overlay background. Inside it, a label is
                    // placed at the top-start corner with the Spacing padding, and a column is
                    // centred holding an indicator and a status text.
                    val background = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.d_2.c,
                        ColorPalette.overlay, d1.o_2.a)
                    val topStart = w0.b_2.a
                    val boxPolicy = v.o_2.d(topStart)
                    val boxHash = composerImpl.P
                    val boxLocals = composerImpl.m()
                    val boxModifier = w0.n_2.b(composerImpl, background)
                    // The single nodeFactory is reused for both the box and the inner column; the
                    // measure-policy, locals, hash and modifier setters are likewise shared by the
                    // two nodes.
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
                    val setHash = v1.e_2.f
                    if (composerImpl.O || composerImpl.M() != boxHash) {
                        i4.a_2.w(boxHash, composerImpl, boxHash, setHash)
                    }

                    val setModifier = v1.e_2.c
                    k0.b_2.p(boxModifier, composerImpl, setModifier)
                    val labelStyle = f2.i0_2(0L, android.support.v4.media.session.c_2.L(15), null, null, 0L, 0, 0L,
                        16777213)
                    val boxScope = androidx.compose.foundation.layout.b_2.a
                    val modifier = w0.j_2.a
                    StyledLabels.label(androidx.compose.foundation.layout.a_2.m(boxScope.a(modifier, topStart),
                        Spacing.start, Spacing.top, 0.0f, 0.0f, 12), labelStyle, null, composerImpl, 48, 4)
                    val centered = boxScope.a(modifier, w0.b_2.e)
                    val columnPolicy = v.t_2.a(v.i_2.b, w0.b_2.n, composerImpl, 48)
                    val columnHash = composerImpl.P
                    val columnLocals = composerImpl.m()
                    val columnModifier = w0.n_2.b(composerImpl, centered)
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

                    k0.b_2.p(columnModifier, composerImpl, setModifier)
                    val accent = ColorUtils.accent()
                    val track = d1.s_2.b(ColorUtils.accent(), 0.18f)
                    // The track colour is the accent with factor 0.18f, while the main colour is
                    // the accent unchanged; ColorUtils.accent() is called twice.
                    h0.s_2.a(androidx.compose.foundation.layout.d_2.h(modifier, 28), accent, 2, track, 0,
                        composerImpl, 390)
                    r0.c_2.e(composerImpl, androidx.compose.foundation.layout.d_2.e(modifier, 16))
                    TextComposables.styledText(
                        "Reiniciando…", null, d1.s_2.c, android.support.v4.media.session.c_2.L(18),
                        i2.k_2.i, null, 0L, p2.k_2(3), 0L, 0, false, 0, 0, null, null, null,
                        composerImpl, 200064, 0, 261586)
                    // Two identical Y and p(false) pairs come before the two p(true) calls, which
                    // close the column and then the box in reverse order of opening.
                    composerImpl.Y(-919576599)
                    composerImpl.p(false)
                    composerImpl.Y(-919576599)
                    composerImpl.p(false)
                    composerImpl.p(true)
                    composerImpl.p(true)
                } else {
                    composerImpl.S()
                }

                return Unit
            }
            16 -> {
                val composer = first as k0.m_2
                val changed = second as Int
                val composerImpl = composer as k0.q_2
                if (composerImpl.P(changed and 1, (changed and 3) != 2)) {
                    // Shows a single fixed-label button in the PRINCIPAL style; no click handler
                    // is passed here.
                    UiComponents.actionButton("Entendido", ButtonStyle.PRINCIPAL, true, null, 0.0f, composerImpl, 438, 24)
                } else {
                    composerImpl.S()
                }

                return Unit
            }
            else -> {
                val composer = first as k0.m_2
                second as Int
                // The else branch serves every kind not listed above, so an unexpected kind
                // produces an error item rather than an exception, provided the argument casts
                // succeed.
                ErrorScreensKt.errorItem(k0.b_2.r(1), composer)
                return Unit
            }
        }
    }
}
