/*
 * Holds composable-style functions and standalone helpers. The composable-style functions
 * (dialogHost, lazyColumn, lazyRow, populateVisibleList, backHandler) share one shape. Each casts
 * the composer to q_2 and builds change bits from its arguments. It then either does its work or
 * calls S(), and finally stores in the u() scope's d a lambda that calls the same function again
 * with bit 0 of changed set. The remaining functions need no composer: a time threshold check,
 * StringBuilder appending, device and storage-error checks, view-model lookup, TLS handshake
 * parsing, navigator naming, drag coordinate packing, double significands and row/column
 * measurement.
 */
package app.compose.util

import android.os.Build
import android.view.DragEvent
import androidx.lifecycle.b1_2
import androidx.lifecycle.h1_2
import com.dorvivik.app.ActionCoroutine
import com.dorvivik.core.network.cargador.CargadorActionFunction
import com.dorvivik.core.network.update.DispatchLambda
import java.io.IOException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import k0.k0_2
import k0.l_2
import k0.m_2
import k0.q_2
import kotlin.reflect.KClass
import p1.t_2
import q.g1_2
import coroutines.k_2
import r5.g
import s0.i_2
import s9.w_2
import t1.a0_2
import t1.j0_2
import v.c0_2
import v.e0_2
import v.f0
import w1.u1_2
import w3.j_2
import w3.m0_2
import x.v_2
import x.y_2
import x3.n_2
import x3.o_2

/**
 * Filters dialogNavigator's back stack down to entries whose lifecycle state is at least STARTED
 * (or all entries in inspection mode) and keeps that list in a composer slot. It calls g.a once
 * per kept entry with a cached dismiss action and content built by i_2.d. It then passes the
 * transitions set, dialogsToDispose and a cached ActionCoroutine to k0_2.e.
 */
fun dialogHost(dialogNavigator: o_2, composer: m_2, changed: Int) {
    val composerImpl = composer as q_2
    composerImpl.a0(294589392)
    // The body runs unless the low two bits equal 2 and C() is true. Example: changed = 0 with i()
    // false gives 2 and 3 = 2, so C() decides; with i() true it gives 4 and 3 = 0, so the body
    // runs.
    if (((((if (composerImpl.i(dialogNavigator)) 4 else 2) or changed) and 3) != 2) || !composerImpl.C()) {
        val saveableStateHolder = s2.b_2.n(composerImpl)
        val backStack = k0.b_2.e(dialogNavigator.b().e, composerImpl)
        val entries = backStack.value as List<*>
        val inspectionMode = composerImpl.k(u1_2.a) as Boolean
        val entriesChanged = composerImpl.g(entries)
        var visibleEntries = composerImpl.M()
        val empty = l_2.a
        // The list from M() is rebuilt only when g() reports the entries changed or the slot still
        // holds the l_2.a sentinel; j0 stores the new instance so later passes reuse it.
        if (entriesChanged || visibleEntries === empty) {
            val snapshotList = u0.q_2<Any?>()
            visibleEntries = snapshotList
            // in inspection mode every entry is shown, otherwise only started ones
            val list = ArrayList<Any?>()
            for (entry in entries) {
                if (inspectionMode || (entry as j_2).k.j.d >= androidx.lifecycle.o_2.STARTED) {
                    list.add(entry)
                }
            }
            snapshotList.addAll(list)
            composerImpl.j0(visibleEntries)
        }
        val dialogsToShow = visibleEntries as u0.q_2<Any?>
        // The whole back stack is passed, not just the kept entries, so populateVisibleList sees
        // every entry alongside the shared dialogsToShow list.
        populateVisibleList(dialogsToShow, backStack.value as List<*>, composerImpl, 0)
        val transitionsInProgress = k0.b_2.e(dialogNavigator.b().f, composerImpl)
        var disposedDialogs = composerImpl.M()
        // This list is created only on the first pass, when the slot holds the sentinel. The
        // per-entry content and the final effect both receive this same instance.
        if (disposedDialogs === empty) {
            disposedDialogs = u0.q_2<Any?>()
            composerImpl.j0(disposedDialogs)
        }
        val dialogsToDispose = disposedDialogs as u0.q_2<Any?>
        composerImpl.Y(-367418626)
        val iterator = dialogsToShow.listIterator()
        while (iterator.hasNext()) {
            val backStackEntry = iterator.next() as j_2
            val destination = backStackEntry.e as n_2
            // onDismiss is rebuilt only when i() reports a change for the navigator or this entry;
            // otherwise g.a gets the stored instance again.
            val keysChanged = composerImpl.i(dialogNavigator) or composerImpl.i(backStackEntry)
            var onDismiss = composerImpl.M()
            if (keysChanged || onDismiss === empty) {
                onDismiss = CargadorActionFunction(dialogNavigator, backStackEntry, 23)
                composerImpl.j0(onDismiss)
            }
            g.a(
                onDismiss as () -> Unit,
                destination.i,
                i_2.d(
                    1129586364,
                    x3.m_2(backStackEntry, dialogNavigator, saveableStateHolder, dialogsToDispose, destination),
                    composerImpl,
                ),
                composerImpl,
                384,
            )
        }
        composerImpl.p(false)
        val transitions = transitionsInProgress.value as Set<*>
        // The effect is rebuilt when the transitions state or the navigator is reported changed;
        // k0_2.e gets the current transitions set and dialogsToDispose alongside it.
        val effectChanged = composerImpl.g(transitionsInProgress) or composerImpl.i(dialogNavigator)
        var disposeEffect = composerImpl.M()
        if (effectChanged || disposeEffect === empty) {
            disposeEffect = ActionCoroutine(transitionsInProgress, dialogNavigator, dialogsToDispose, null)
            composerImpl.j0(disposeEffect)
        }
        k0_2.e(transitions, dialogsToDispose, disposeEffect as Function2<Any?, Any?, Any?>, composerImpl)
    } else {
        composerImpl.S()
    }
    // This runs on both branches, so the restart lambda is installed whether or not the body was
    // skipped.
    val scope = composerImpl.u()
    if (scope != null) {
        scope.d = { restartComposer: m_2, _: Int -> dialogHost(dialogNavigator, restartComposer, changed or 1) }
    }
}

/**
 * Resolves defaulted arguments and change bits, then forwards to r0.c_2.b with true as the fourth
 * argument, alignment and arrangement in the eighth and ninth slots, and nulls in the tenth and
 * eleventh. The defaults masks are 1 for modifier, 2 for state, 4 for padding, 0x10 for
 * arrangement and 0x80 for userScrollEnabled.
 */
fun lazyColumn(
    modifier: w0.m_2?,
    state: v_2?,
    contentPadding: c0_2?,
    verticalArrangement: v.g?,
    horizontalAlignment: w0.c_2?,
    flingBehavior: k_2?,
    userScrollEnabled: Boolean,
    overscrollEffect: q.f_2?,
    content: (Any?) -> Unit,
    composer: m_2,
    changed: Int,
    defaults: Int,
) {
    val composerImpl = composer as q_2
    composerImpl.a0(53695811)
    val modifierDefault = defaults and 1
    var currentModifier = modifier
    // Each argument gets its own bit group in dirty. Here g(modifier) true adds 4 and false adds
    // 2, while a defaulted modifier sets both bits: changed or 6.
    var dirty = if (modifierDefault != 0) {
        changed or 6
    } else if ((changed and 6) == 0) {
        (if (composerImpl.g(modifier)) 4 else 2) or changed
    } else {
        changed
    }
    var currentState = state
    // State is checked with g() only when it is not defaulted; a defaulted state always adds 16.
    dirty = dirty or (if ((defaults and 2) == 0 && composerImpl.g(state)) 32 else 16)
    val paddingDefault = defaults and 4
    var currentPadding = contentPadding
    if (paddingDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.g(contentPadding)) 256 else 128)
    }
    // 0xc00, 0xb0000 and 0x2000000 are constant bits that no argument check sets or clears.
    dirty = dirty or 0xc00
    var currentArrangement = verticalArrangement
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if ((defaults and 0x10) == 0 && composerImpl.g(verticalArrangement)) 16384 else 8192)
    }
    dirty = dirty or 0xb0000
    val scrollEnabledDefault = defaults and 0x80
    var currentScrollEnabled = userScrollEnabled
    if (scrollEnabledDefault != 0) {
        dirty = dirty or 0xc00000
    } else if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (composerImpl.h(userScrollEnabled)) 8388608 else 4194304)
    }
    dirty = dirty or 0x2000000 or (if (composerImpl.i(content)) 536870912 else 268435456)
    val currentAlignment: w0.c_2?
    val currentFling: k_2?
    val currentOverscroll: q.f_2?
    if (composerImpl.P(dirty and 1, (dirty and 0x12492493) != 306783378)) {
        composerImpl.U()
        val flags: Int
        // If bit 0 of changed is set and A() is false, the arguments are kept as given. Only the
        // dirty groups of a defaulted state (0x70) or arrangement (0xe000) are cleared; otherwise
        // the defaults are filled in below.
        if ((changed and 1) != 0 && !composerImpl.A()) {
            composerImpl.S()
            if ((defaults and 2) != 0) {
                dirty = dirty and 0x70.inv()
            }
            currentAlignment = horizontalAlignment
            currentFling = flingBehavior
            currentOverscroll = overscrollEffect
            // 0xf1c7ffff clears bits 19–21 and 25–27, so those groups never reach the repacking
            // below.
            flags = (if ((defaults and 0x10) != 0) dirty and 0xe000.inv() else dirty) and 0xf1c7ffff.toInt()
        } else {
            if (modifierDefault != 0) {
                currentModifier = w0.j_2.a
            }
            if ((defaults and 2) != 0) {
                // y_2.a supplies the default state, and its dirty group 0x70 is cleared to match.
                currentState = y_2.a(0, composerImpl, 0, 3)
                dirty = dirty and 0x70.inv()
            }
            if (paddingDefault != 0) {
                val zero = 0f
                currentPadding = c0_2(zero, zero, zero, zero)
            }
            if ((defaults and 0x10) != 0) {
                currentArrangement = v.i_2.b
                dirty = dirty and 0xe000.inv()
            }
            currentFling = r.d1_2.f(composerImpl)
            if (scrollEnabledDefault != 0) {
                currentScrollEnabled = true
            }
            currentOverscroll = g1_2.a(composerImpl)
            flags = dirty and 0xf1c7ffff.toInt()
            currentAlignment = w0.b_2.m
        }
        composerImpl.q()
        // The two int arguments repack dirty groups into r0.c_2.b's layout. For example, (flags
        // shr 3) and 0x380000 moves bits 22–24 to 19–21, (flags shr 12) and 0xe moves bits 13–15
        // to 1–3, and (flags shr 18) and 0x1c00 moves bits 28–30 to 10–12.
        r0.c_2.b(
            currentModifier,
            currentState,
            currentPadding,
            true,
            currentFling,
            currentScrollEnabled,
            currentOverscroll,
            currentAlignment,
            currentArrangement,
            null,
            null,
            content,
            composerImpl,
            (flags and 0xe) or 0x6000 or (flags and 0x70) or (flags and 0x380) or 0xc00 or
                ((flags shr 3) and 0x380000) or 0x30000000,
            ((flags shr 12) and 0xe) or ((flags shr 18) and 0x1c00),
            6400,
        )
    } else {
        // On a skipped pass nothing is resolved, so the restart lambda receives the arguments
        // exactly as passed.
        composerImpl.S()
        currentAlignment = horizontalAlignment
        currentOverscroll = overscrollEffect
        currentFling = flingBehavior
    }
    val scope = composerImpl.u()
    if (scope != null) {
        // The restart gets the resolved values but the original defaults mask and changed or 1. So
        // when A() is false it takes the keep-arguments branch instead of recomputing defaults.
        scope.d = { restartComposer: m_2, _: Int ->
            lazyColumn(
                currentModifier, currentState, currentPadding, currentArrangement, currentAlignment, currentFling,
                currentScrollEnabled, currentOverscroll, content, restartComposer, changed or 1, defaults,
            )
        }
    }
}

/**
 * Same shape as lazyColumn, but it passes false as the fourth argument and puts alignment and
 * arrangement in the tenth and eleventh slots. horizontalArrangement is never replaced by a
 * default, and verticalAlignment defaults under mask 0x20.
 */
fun lazyRow(
    modifier: w0.m_2?,
    state: v_2?,
    contentPadding: c0_2?,
    horizontalArrangement: v.e_2?,
    verticalAlignment: w0.d_2?,
    flingBehavior: k_2?,
    userScrollEnabled: Boolean,
    overscrollEffect: q.f_2?,
    content: (Any?) -> Unit,
    composer: m_2,
    changed: Int,
    defaults: Int,
) {
    val composerImpl = composer as q_2
    composerImpl.a0(-1884325601)
    val modifierDefault = defaults and 1
    var dirty = if (modifierDefault != 0) {
        changed or 6
    } else if ((changed and 6) == 0) {
        (if (composerImpl.g(modifier)) 4 else 2) or changed
    } else {
        changed
    }
    var currentState = state
    dirty = dirty or (if ((defaults and 2) == 0 && composerImpl.g(state)) 32 else 16)
    val paddingDefault = defaults and 4
    var currentPadding = contentPadding
    if (paddingDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.g(contentPadding)) 256 else 128)
    }
    dirty = dirty or 0xc00
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.g(horizontalArrangement)) 16384 else 8192)
    }
    val alignmentDefault = defaults and 0x20
    var currentAlignment = verticalAlignment
    if (alignmentDefault != 0) {
        // A defaulted alignment sets both bits of its group (0x30000); otherwise g() picks 131072
        // or 65536.
        dirty = dirty or 0x30000
    } else if ((changed and 0x30000) == 0) {
        dirty = dirty or (if (composerImpl.g(verticalAlignment)) 131072 else 65536)
    }
    dirty = dirty or 0x80000
    val scrollEnabledDefault = defaults and 0x80
    var currentScrollEnabled = userScrollEnabled
    if (scrollEnabledDefault != 0) {
        dirty = dirty or 0xc00000
    } else if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (composerImpl.h(userScrollEnabled)) 8388608 else 4194304)
    }
    dirty = dirty or 0x2000000 or (if (composerImpl.i(content)) 536870912 else 268435456)
    val currentModifier: w0.m_2?
    val currentFling: k_2?
    val currentOverscroll: q.f_2?
    if (composerImpl.P(dirty and 1, (dirty and 0x12492493) != 306783378)) {
        composerImpl.U()
        val flags: Int
        if ((changed and 1) != 0 && !composerImpl.A()) {
            composerImpl.S()
            // Only the state group is cleared here, because arrangement has no defaults bit in
            // this function.
            flags = (if ((defaults and 2) != 0) dirty and 0x70.inv() else dirty) and 0xf1c7ffff.toInt()
            currentModifier = modifier
            currentFling = flingBehavior
            currentOverscroll = overscrollEffect
        } else {
            currentModifier = if (modifierDefault != 0) w0.j_2.a else modifier
            if ((defaults and 2) != 0) {
                currentState = y_2.a(0, composerImpl, 0, 3)
                dirty = dirty and 0x70.inv()
            }
            if (paddingDefault != 0) {
                val zero = 0f
                currentPadding = c0_2(zero, zero, zero, zero)
            }
            if (alignmentDefault != 0) {
                // The default vertical alignment is w0.b_2.j; lazyColumn uses w0.b_2.m for its
                // horizontal one.
                currentAlignment = w0.b_2.j
            }
            currentFling = r.d1_2.f(composerImpl)
            if (scrollEnabledDefault != 0) {
                currentScrollEnabled = true
            }
            currentOverscroll = g1_2.a(composerImpl)
            flags = dirty and 0xf1c7ffff.toInt()
        }
        composerImpl.q()
        // The second int argument moves bits 16–18 to 4–6, bits 13–15 to 7–9 and bits 28–30 to
        // 10–12. The last argument is 1792 here against 6400 in lazyColumn.
        r0.c_2.b(
            currentModifier,
            currentState,
            currentPadding,
            false,
            currentFling,
            currentScrollEnabled,
            currentOverscroll,
            null,
            null,
            currentAlignment,
            horizontalArrangement,
            content,
            composerImpl,
            (flags and 0xe) or 0x6000 or (flags and 0x70) or (flags and 0x380) or 0xc00 or
                ((flags shr 3) and 0x380000),
            ((flags shr 12) and 0x70) or ((flags shr 6) and 0x380) or ((flags shr 18) and 0x1c00),
            1792,
        )
    } else {
        composerImpl.S()
        currentModifier = modifier
        currentOverscroll = overscrollEffect
        currentFling = flingBehavior
    }
    val scope = composerImpl.u()
    if (scope != null) {
        scope.d = { restartComposer: m_2, _: Int ->
            lazyRow(
                currentModifier, currentState, currentPadding, horizontalArrangement, currentAlignment, currentFling,
                currentScrollEnabled, currentOverscroll, content, restartComposer, changed or 1, defaults,
            )
        }
    }
}

/**
 * For each back-stack entry in collection order, it builds or reuses a DispatchLambda bound to
 * visibleEntries, that entry and the inspection flag. It hands that lambda to k0_2.b with the
 * entry's k.j. This function itself only passes visibleEntries on.
 */
fun populateVisibleList(visibleEntries: List<*>, entries: Collection<*>, composer: m_2, changed: Int) {
    val composerImpl = composer as q_2
    composerImpl.a0(1537894851)
    val dirty = (if (composerImpl.i(visibleEntries)) 4 else 2) or changed or
        (if (composerImpl.i(entries)) 32 else 16)
    // The body is skipped only when (dirty and 0x13) == 18 and C() is true. Example: changed = 0
    // with both i() checks false gives 2 or 16 = 18.
    if ((dirty and 0x13) == 18 && composerImpl.C()) {
        composerImpl.S()
    } else {
        val inspectionMode = composerImpl.k(u1_2.a) as Boolean
        for (entry in entries) {
            val backStackEntry = entry as j_2
            val lifecycle = backStackEntry.k.j
            // The inspection flag is part of the keys, so toggling inspection mode rebuilds every
            // entry's lambda.
            val keysChanged = composerImpl.h(inspectionMode) or composerImpl.i(visibleEntries) or
                composerImpl.i(backStackEntry)
            var effect = composerImpl.M()
            if (keysChanged || effect === l_2.a) {
                effect = DispatchLambda(visibleEntries, backStackEntry, inspectionMode)
                composerImpl.j0(effect)
            }
            k0_2.b(lifecycle, effect as (Any?) -> Any?, composerImpl)
        }
    }
    val scope = composerImpl.u()
    if (scope != null) {
        scope.d = { restartComposer: m_2, _: Int ->
            populateVisibleList(visibleEntries, entries, restartComposer, changed or 1)
        }
    }
}

/**
 * Forwards enabled and onBack to a.a_2.d with dirty masked to 0x7e, keeping only bits 1–6, which
 * hold the two argument groups.
 */
fun backHandler(enabled: Boolean, onBack: Function2<Any?, Any?, Any?>, composer: m_2, changed: Int) {
    val composerImpl = composer as q_2
    composerImpl.a0(1818896922)
    val dirty = (if (composerImpl.h(enabled)) 4 else 2) or changed or (if (composerImpl.i(onBack)) 32 else 16)
    if ((dirty and 0x13) == 18 && composerImpl.C()) {
        composerImpl.S()
    } else {
        a.a_2.d(enabled, onBack, composerImpl, dirty and 0x7e)
    }
    val scope = composerImpl.u()
    if (scope != null) {
        scope.d = { restartComposer: m_2, _: Int -> backHandler(enabled, onBack, restartComposer, changed or 1) }
    }
}

/**
 * Returns true when enqueuedAtMillis is at least 1.2 times epochMillis. It also returns true for a
 * null enqueue time or a non-positive epochMillis. Example: epochMillis 1000 gives a threshold of
 * 1200, so 1200 is true and 1199 false; the product is truncated toward zero.
 */
fun isExceedingThreshold(
    epochMillis: Long,
    enqueuedAtMillis: Long?
): Boolean {
    if (enqueuedAtMillis == null || epochMillis <= 0L) return true
    return enqueuedAtMillis >= (epochMillis * 1.2).toLong()
}

/**
 * A non-null transform is used for every value, including null. Without one, CharSequence and Char
 * are appended directly and other values via toString(). A null value goes through
 * append(CharSequence?), which appends the text "null".
 */
fun StringBuilder.appendValue(
    value: Any?,
    transform: ((Any?) -> CharSequence)?
) {
    if (transform != null) {
        append(transform(value))
        return
    }
    when (value) {
        null -> append(null as CharSequence?)
        is CharSequence -> append(value)
        is Char -> append(value)
        else -> append(value.toString())
    }
}

/**
 * Matches a trimmed manufacturer equal to the literal ignoring case, or a trimmed model starting
 * with "AFT" ignoring case. A null manufacturer or model just fails its own test, and any
 * exception while reading Build yields false.
 */
fun isAmazonFireTablet(): Boolean =
    runCatching {
        val manufacturer = Build.MANUFACTURER?.trim()
        val model = Build.MODEL?.trim()
        manufacturer.equals("Amazon", ignoreCase = true) ||
            model?.startsWith("AFT", ignoreCase = true) == true
    }.getOrDefault(false)

/**
 * Returns true if any errno is 28 or any non-null message, once lowercased, contains one of the
 * listed phrases. Null messages are skipped, and two empty lists give false. Example: "No space
 * left on device" matches after lowercasing.
 */
fun isOutOfSpaceError(messages: List<String?>, errnos: List<Int>): Boolean {
    // ENOSPC
    val specificErrno = 28
    if (errnos.any { it == specificErrno }) return true
    return messages.any { message ->
        message?.lowercase()?.let {
            "not enough space" in it ||
                "no space left" in it ||
                "enospc" in it ||
                "insufficient_storage" in it ||
                "insufficient storage" in it
        } == true
    }
}

/**
 * first wins whenever it is non-null, even if second is also set; a NullPointerException is thrown
 * only when both are null.
 */
fun <T : Any> firstNonNull(first: T?, second: T?): T {
    if (first != null) return first
    if (second == null) throw NullPointerException("Both parameters are null")
    return second
}

/**
 * An explicit factory wins. Next, an owner that is an androidx.lifecycle.j_2 supplies its own b()
 * as the factory; those two paths pass extras on. Otherwise aa.m_2.k(owner, null, 6) builds the
 * provider and extras go unused. The chosen provider then resolves modelClass via a().
 */
fun getViewModel(
    owner: h1_2,
    modelClass: KClass<*>,
    factory: androidx.lifecycle.d1_2?,
    extras: s3.c_2,
): b1_2 {
    val provider = if (factory != null) {
        androidx.lifecycle.f1_2(owner.d(), factory, extras)
    } else if (owner is androidx.lifecycle.j_2) {
        androidx.lifecycle.f1_2(owner.d(), owner.b(), extras)
    } else {
        aa.m_2.k(owner, null, 6)
    }
    return provider.a(modelClass)
}

/**
 * Builds a w_2 from the session's TLS version, cipher suite, local certificates and a lambda
 * returning the peer certificates. A null cipher suite or protocol throws IllegalStateException,
 * while the two all-null cipher suites and protocol "NONE" throw IOException.
 */
@Throws(IOException::class)
fun parseHandshake(session: SSLSession): w_2 {
    val noCertificates = d8.v_2.d
    val cipherSuiteString = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
    if ("TLS_NULL_WITH_NULL_NULL" == cipherSuiteString || "SSL_NULL_WITH_NULL_NULL" == cipherSuiteString) {
        throw IOException("cipherSuite == $cipherSuiteString")
    }

    val cipherSuite = s9.j_2.b.c(cipherSuiteString)
    val protocolString = session.protocol ?: throw IllegalStateException("tlsVersion == null")
    if ("NONE" == protocolString) throw IOException("tlsVersion == NONE")

    val tlsVersion = g.o(protocolString)
    // Peer certificates are read once, before w_2 is built. An SSLPeerUnverifiedException yields
    // d8.v_2.d instead of failing, and the lambda returns this captured value on every call.
    val peerCertificates = try {
        session.peerCertificates?.let { t9.b_2.j(*it) } ?: noCertificates
    } catch (e: SSLPeerUnverifiedException) {
        noCertificates
    }
    // A null local certificate array also falls back to d8.v_2.d; a non-null array is spread into
    // t9.b_2.j.
    val localCertificates = session.localCertificates
    return w_2(
        tlsVersion,
        cipherSuite,
        if (localCertificates != null) t9.b_2.j(*localCertificates) else noCertificates,
        { peerCertificates },
    )
}

/**
 * Checks the shared m0_2.b map first. On a miss it reads the value of the class's w3.k0_2
 * annotation, which must exist and be non-empty or require throws IllegalArgumentException. It
 * stores the name so later calls for the same class hit the map.
 */
fun navigatorName(navigatorClass: Class<*>): String {
    val names = m0_2.b
    var name = names[navigatorClass] as String?
    if (name == null) {
        name = navigatorClass.getAnnotation(w3.k0_2::class.java)?.value
        require(name != null && name.isNotEmpty()) {
            "No @Navigator.Name annotation found for ${navigatorClass.simpleName}"
        }
        names[navigatorClass] = name
    }
    return name!!
}

/**
 * Packs the drag event's x and y float bits into one Long. Example: x = 1.0f (0x3f800000) and y =
 * 2.0f (0x40000000) give 0x3f80000040000000.
 */
fun dragPosition(event: t_2): Long {
    val dragEvent = event.e as DragEvent
    val x = dragEvent.x
    // y is masked because toLong() sign-extends; without the mask, a negative y would set all of
    // the high 32 bits that hold x.
    val y = dragEvent.y
    // x in the high 32 bits, y in the low 32 bits
    return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
}

/**
 * Returns the integer significand m of the magnitude, so that |value| = m × 2^(getExponent(value)
 * − 52). For normal values the implicit 2^52 bit is added. Example: 1.0 has zero fraction bits and
 * yields 0x10000000000000, and 2^52 × 2^(0 − 52) = 1.
 */
fun getSignificand(value: Double): Long {
    r4.a_2.g("not a normal value", isFinite(value))
    val exponent = Math.getExponent(value)
    val bits = value.toRawBits() and 0xfffffffffffffL
    // subnormal values have no implicit leading bit
    if (exponent == -1023) {
        return bits shl 1
    }
    return bits or 0x10000000000000L
}

/**
 * Math.getExponent returns 1024 for NaN and infinities, and at most 1023 for every finite value,
 * including zero and subnormals.
 */
fun isFinite(value: Double): Boolean = Math.getExponent(value) <= 1023

/**
 * Measures children 0 until endIndex along the main axis described by policy. Unweighted children
 * are measured first in whatever room is left, then weighted children share the remaining room by
 * weight, then alignment-line extents are gathered. placeables is updated in place, and slots that
 * are already non-null are not measured again. The main-axis sizes go to policy.e and the
 * placeables to policy.b.
 */
fun measureRowColumn(
    policy: e0_2,
    mainAxisMin: Int,
    crossAxisMin: Int,
    mainAxisMax: Int,
    crossAxisMax: Int,
    arrangementSpacing: Int,
    measureScope: t1.b0_2,
    measurables: List<*>,
    placeables: Array<j0_2?>,
    endIndex: Int,
): a0_2 {
    // Spacing is kept as a Long so (count − 1) × spacing below cannot overflow Int.
    val arrangementSpacingLong = arrangementSpacing.toLong()
    val mainAxisSizes = IntArray(endIndex)
    var crossAxisSpace = 0
    var weightChildrenCount = 0
    var anyAlignBy = false
    var fixedSpace = 0
    var spaceAfterLastNoWeight = 0
    var totalWeight = 0f

    // first pass: measure children without weight
    var index = 0
    while (index < endIndex) {
        val child = measurables[index] as t1.y_2
        val parentData = child.t() as? f0
        val weight = parentData?.a ?: 0f
        anyAlignBy = anyAlignBy || parentData?.c != null
        if (weight > 0f) {
            totalWeight += weight
            weightChildrenCount++
        } else {
            // An unweighted child may use whatever fixedSpace has not consumed; an unbounded
            // mainAxisMax stays unbounded, and a negative remainder becomes 0.
            val remaining = mainAxisMax - fixedSpace
            var placeable = placeables[index]
            if (placeable == null) {
                val childMainAxisMax = if (mainAxisMax == Int.MAX_VALUE) {
                    Int.MAX_VALUE
                } else if (remaining < 0) {
                    0
                } else {
                    remaining
                }
                placeable = child.l(policy.c(false, 0, childMainAxisMax, crossAxisMax))
            }
            val mainAxisSize = policy.f(placeable)
            val crossAxisSize = policy.d(placeable)
            mainAxisSizes[index] = mainAxisSize
            var spaceLeft = remaining - mainAxisSize
            if (spaceLeft < 0) {
                spaceLeft = 0
            }
            // The spacing after a child is capped by the room left. Example: mainAxisMax 100,
            // spacing 10 and a 30-wide child give spaceLeft 70, a trailing spacing of 10 and
            // fixedSpace 40.
            spaceAfterLastNoWeight = Math.min(arrangementSpacing, spaceLeft)
            fixedSpace += mainAxisSize + spaceAfterLastNoWeight
            crossAxisSpace = Math.max(crossAxisSpace, crossAxisSize)
            placeables[index] = placeable
        }
        index++
    }

    // second pass: share the remaining space among weighted children
    val weightedSpace: Int
    if (weightChildrenCount == 0) {
        // With no weighted children, the last unweighted child's trailing spacing is removed
        // because nothing follows it.
        fixedSpace -= spaceAfterLastNoWeight
        weightedSpace = 0
    } else {
        val spacingBetweenWeighted = (weightChildrenCount - 1) * arrangementSpacingLong
        // The target is mainAxisMax when bounded, else mainAxisMin. Continuing the example with
        // weights 1 and 2: 100 − 40 − 10 = 50, so weightUnitSpace is 50/3 ≈ 16.67.
        var remainingToTarget =
            (if (mainAxisMax != Int.MAX_VALUE) mainAxisMax else mainAxisMin) - fixedSpace - spacingBetweenWeighted
        if (remainingToTarget < 0L) {
            remainingToTarget = 0L
        }
        val weightUnitSpace = remainingToTarget / totalWeight
        // Subtracting every child's rounded share leaves only the rounding error. Example: weights
        // 1, 1, 1 over 10 give shares of 3, leaving 1, so the first weighted child measured gets 4
        // and the other two get 3.
        for (i in 0 until endIndex) {
            val parentData = (measurables[i] as t1.y_2).t() as? f0
            remainingToTarget -= Math.round((parentData?.a ?: 0f) * weightUnitSpace).toLong()
        }
        var weightedMainAxisSize = 0
        for (i in 0 until endIndex) {
            if (placeables[i] == null) {
                val child = measurables[i] as t1.y_2
                val parentData = child.t() as? f0
                val weight = parentData?.a ?: 0f
                if (!(weight > 0f)) {
                    w.a_2.b("All weights <= 0 should have placeables")
                }
                // signum moves the leftover one unit toward zero per weighted child: it adds 1
                // while the leftover is positive and removes 1 while it is negative.
                val remainderUnit = java.lang.Long.signum(remainingToTarget)
                remainingToTarget -= remainderUnit.toLong()
                val childMainAxisSize = Math.max(0, Math.round(weight * weightUnitSpace) + remainderUnit)
                val fill = parentData?.b ?: true
                // With fill (parentData.b, true when parentData is absent), the child must take
                // exactly its share; otherwise its minimum is 0.
                val childMainAxisMin = if (fill && childMainAxisSize != Int.MAX_VALUE) childMainAxisSize else 0
                val placeable = child.l(policy.c(true, childMainAxisMin, childMainAxisSize, crossAxisMax))
                val mainAxisSize = policy.f(placeable)
                val crossAxisSize = policy.d(placeable)
                mainAxisSizes[i] = mainAxisSize
                weightedMainAxisSize += mainAxisSize
                crossAxisSpace = Math.max(crossAxisSpace, crossAxisSize)
                placeables[i] = placeable
            }
        }
        // Weighted space is clamped to between 0 and mainAxisMax − fixedSpace. In the weights 1
        // and 2 example, 17 + 33 + 10 = 60, which equals the 60 left, so nothing is trimmed.
        var space = (weightedMainAxisSize + spacingBetweenWeighted).toInt()
        val maxSpace = mainAxisMax - fixedSpace
        if (space < 0) {
            space = 0
        }
        if (space > maxSpace) {
            space = maxSpace
        }
        weightedSpace = space
    }

    // alignment lines
    var afterAlignmentLine = 0
    var beforeAlignmentLine = 0
    // Runs only when some child's parentData has c set. The before and after values track the
    // largest extents above and below the line across all children.
    if (anyAlignBy) {
        var maxAfter = 0
        for (i in 0 until endIndex) {
            val placeable = placeables[i]!!
            val parentData = placeable.t() as? f0
            val alignmentHolder = parentData?.c
            val alignmentLinePosition = if (alignmentHolder != null) {
                placeable.H((alignmentHolder.e as v.a_2).a)
            } else {
                null
            }
            if (alignmentLinePosition != null) {
                var linePosition: Int = alignmentLinePosition
                val crossAxisSize = policy.d(placeable)
                beforeAlignmentLine = Math.max(
                    beforeAlignmentLine,
                    if (linePosition != Int.MIN_VALUE) alignmentLinePosition else 0,
                )
                // Int.MIN_VALUE counts as no line: it adds nothing before the line and the whole
                // cross size after it. Example: a 40-high child with its line at 30 gives before
                // 30 and after 10. Adding a 20-high child with its line at 5 raises after to 15,
                // so the cross size is at least 45.
                if (linePosition == Int.MIN_VALUE) {
                    linePosition = crossAxisSize
                }
                maxAfter = Math.max(maxAfter, crossAxisSize - linePosition)
            }
        }
        afterAlignmentLine = maxAfter
    }

    val usedSpace = fixedSpace + weightedSpace
    // The main size is never below mainAxisMin. The cross size is the largest of the tallest
    // child, crossAxisMin and the summed alignment extents.
    val mainAxisLayoutSize = Math.max(if (usedSpace < 0) 0 else usedSpace, mainAxisMin)
    val crossAxisLayoutSize = Math.max(crossAxisSpace, Math.max(crossAxisMin, afterAlignmentLine + beforeAlignmentLine))
    val mainAxisPositions = IntArray(endIndex)
    // mainAxisPositions starts zeroed and goes to policy.e with the sizes; policy.b then receives
    // it with the placeables and beforeAlignmentLine.
    policy.e(mainAxisLayoutSize, measureScope, mainAxisSizes, mainAxisPositions)
    return policy.b(
        placeables,
        measureScope,
        beforeAlignmentLine,
        mainAxisPositions,
        mainAxisLayoutSize,
        crossAxisLayoutSize,
    )
}

/**
 * Converts the Java class to a KClass and delegates to getViewModel with the same owner, factory
 * and extras.
 */
fun viewModel(
    modelClass: Class<*>,
    owner: h1_2,
    factory: androidx.lifecycle.d1_2?,
    extras: s3.c_2,
    composer: m_2,
): b1_2 = getViewModel(owner, modelClass.kotlin, factory, extras)
