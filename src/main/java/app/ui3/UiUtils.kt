/*
 * Gathers static helpers that several screens and background components call directly, with no
 * state shared between calls beyond the volatile sharedToken and tags set on views. One group
 * checks WorkManager limits, builds channels and Room-backed flows from capacity and overflow
 * codes, and creates Handlers. createFlow passes -2 and -1, the same capacity codes createChannel
 * branches on. Another group packs and unpacks numbers: index ranges, float rectangles, a
 * byte-keyed trie written as ints, and a public key decoded from PEM. The composable functions all
 * cast the composer to k0.q_2 and end by storing their arguments in the scope from impl.u().
 * drawIconContent funnels into drawBoxedContent, which in turn uses withDefaultGraphics.
 */
package app.ui3

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.WorkSpec
import app.common.ChannelTestWatcher
import app.retry.ErrorAction
import app.vpn.FitSize
import app.vpn.ImageMode
import app.livetv.ChannelInfoOverlay
import app.livetv.ChannelTextAction
import app.livetv.DateHeaderHolder
import app.livetv.EpgProgram
import app.livetv.LiveTvTypography
import app.livetv.PagingComposablesKt
import app.livetv.StreamDetailAction
import app.ui4.ColorUtils
import app.ui4.Colors
import app.ui4.Text
import com.dorvivik.app.tv.R
import com.dorvivik.core.model.UpstreamLiveStream
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import java.util.concurrent.Callable
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Base type whose kind value changes identity behaviour: kind 23 makes hashCode and toString
 * depend on the class name, while every other kind keeps the inherited Object behaviour.
 */
abstract class UiUtils(@JvmField val kind: Int) {
    companion object {
        const val DEFAULT_MODE: kotlin.Int = 0

        const val DEFAULT_FLAGS: kotlin.Int = 0

        @JvmField
        @Volatile
        var sharedToken: String? = null

        /**
         * Throws before enqueueing if the work reachable from continuation, plus the unfinished
         * content-URI-trigger workers already stored in the database, would exceed
         * configuration.i. Nothing is written. The method either returns or throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun checkContentUriLimit(workDatabase: WorkDatabase, configuration: u4.d_2, continuation: v4.k_2) {
            val workSpecs = arrayListOf(continuation)
            var enqueueCount: kotlin.Int = 0
            // Each pass takes a continuation from workSpecs through d8.s_2.m0 and adds its
            // qualifying work items to the running total.
            while (!workSpecs.isEmpty()) {
                val work: List<*> = (d8.s_2.m0(workSpecs) as v4.k_2).e
                // Counts only the work items whose constraints answer true to a(). All other work
                // items in the continuation add nothing.
                val triggers: kotlin.Int = work.count { (it as u4.i0_2).b.constraints.a() }
                enqueueCount = (enqueueCount + triggers)
            }
            // When nothing in this operation qualifies, the database is not queried at all and the
            // call always succeeds.
            if (enqueueCount != 0) {
                val alreadyEnqueued: kotlin.Int = workDatabase.workSpecDao().countNonFinishedContentUriTriggerWorkers()
                val limit: kotlin.Int = configuration.i
                // For example, with 3 already enqueued, 2 in this operation and a limit of 4, the
                // sum is 5 > 4, so the call throws. With a limit of 5 it passes, because the test
                // is strictly greater-than.
                val wouldOvercommit: kotlin.Boolean = ((alreadyEnqueued + enqueueCount) > limit)
                if (wouldOvercommit) {
                    throw java.lang.IllegalArgumentException(("Too many workers with contentUriTriggers are enqueued:\n" + ("contentUriTrigger workers limit: " + limit + ";\n") + ("already enqueued count: " + alreadyEnqueued + ";\n") + ("current enqueue operation count: " + enqueueCount + ".\n") + "To address this issue you can: \n1. enqueue less workers or batch some of workers with content uri triggers together;\n2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\nPlease beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed."))
                }
            }
        }

        /**
         * Maps a capacity code and an overflow policy to one of two channel types: c9.h_2, used
         * whenever overflow is SUSPEND, and c9.s_2 otherwise. Capacity codes -2, -1, 0 and
         * Int.MAX_VALUE get special handling, and any other value is used as the buffer size.
         */
        @JvmStatic
        fun createChannel(capacity: kotlin.Int, defaults: kotlin.Int, onBufferOverflow: c9.a_2?): c9.h_2 {
            var overflow: c9.a_2? = onBufferOverflow
            // Bit 2 of defaults overrides the caller's onBufferOverflow with SUSPEND, so a passed
            // policy is ignored. For example, defaults = 2 with DROP_OLDEST still yields SUSPEND.
            if ((defaults and 2) != 0) {
                overflow = c9.a_2.SUSPEND
            }
            return when (capacity) {
                -2 -> {
                    // With SUSPEND the capacity comes from c9.k_2.b. With any other policy the
                    // buffer holds one element and applies that policy.
                    if (overflow == c9.a_2.SUSPEND) {
                        c9.h_2(c9.k_2.b)
                    } else {
                        c9.s_2(1, overflow)
                    }
                }

                -1 -> {
                    // Code -1 accepts only SUSPEND, whether it was passed directly or forced by
                    // defaults bit 2. Its result always uses capacity 1 with DROP_OLDEST.
                    if (overflow != c9.a_2.SUSPEND) {
                        throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                    }
                    c9.s_2(1, c9.a_2.DROP_OLDEST)
                }

                0 -> {
                    // A zero capacity stays zero only when suspending. A dropping policy gets a
                    // one-slot buffer instead, because a zero-size buffer leaves nothing to drop.
                    if (overflow == c9.a_2.SUSPEND) {
                        c9.h_2(0)
                    } else {
                        c9.s_2(1, overflow)
                    }
                }

                // Int.MAX_VALUE always yields c9.h_2, whatever the overflow policy.
                kotlin.Int.MAX_VALUE -> {
                    c9.h_2(kotlin.Int.MAX_VALUE)
                }

                else -> {
                    // For example, capacity 5 with SUSPEND gives c9.h_2(5), while capacity 5 with
                    // DROP_OLDEST gives c9.s_2(5, DROP_OLDEST).
                    if (overflow == c9.a_2.SUSPEND) c9.h_2(capacity) else c9.s_2(capacity, overflow)
                }
            }
        }

        /**
         * Returns the i3.a_2 stored under the pooling-container tag, creating and tagging one on
         * first use. Later calls on the same view therefore return the same instance.
         * detachWindowViews relies on this, and as a side effect tags every view it visits.
         */
        @JvmStatic
        fun getPoolingListener(view: View): i3.a_2 {
            val tagId: kotlin.Int = R.id.pooling_container_listener_holder_tag
            var result: i3.a_2? = view.getTag(tagId) as i3.a_2?
            if (result == null) {
                result = i3.a_2()
                view.setTag(tagId, result)
            }
            return result
        }

        /**
         * Loads the platform emoji consistency set by reflection, so the code also links on
         * systems without that class. Every failure path returns an empty set rather than
         * throwing.
         */
        @JvmStatic
        fun loadEmojiConsistencySet(): kotlin.collections.Set<*> {
            return try {
                val emojiConsistencyClass: java.lang.Class<*> = Class.forName("android.text.EmojiConsistency")
                val method: java.lang.reflect.Method = emojiConsistencyClass.getMethod("getEmojiConsistencySet")
                // The receiver is null because getEmojiConsistencySet is invoked as a static
                // method.
                val result: kotlin.Any? = method.invoke(null)
                if (result == null) {
                    java.util.Collections.emptySet<kotlin.Any?>()
                } else {
                    val set: kotlin.collections.Set<*> = result as kotlin.collections.Set<*>
                    val iterator = set.iterator()
                    var invalidEntry: kotlin.Boolean = false
                    while (true) {
                        if (!iterator.hasNext()) break
                        // Solo se aceptan entradas de tipo int[]
                        if (iterator.next() !is kotlin.IntArray) {
                            invalidEntry = true
                            break
                        }
                    }
                    // The whole set is rejected as soon as one element is not an int array. The
                    // caller therefore gets either the set as returned or an empty set, never a
                    // filtered subset.
                    if (invalidEntry) java.util.Collections.emptySet<kotlin.Any?>() else set
                }
            } catch (t: java.lang.Throwable) {
                // Catching Throwable covers ClassNotFoundException, NoSuchMethodException,
                // invocation errors and a failed cast to Set alike.
                java.util.Collections.emptySet<kotlin.Any?>()
            }
        }

        /**
         * Returns the serializer unchanged when e().c() is true. Otherwise it returns the
         * serializer wrapped in o9.v0_2.
         */
        @JvmStatic
        fun ensureShareable(serializer: k9.a_2): k9.a_2 {
            return if (serializer.e().c()) serializer else o9.v0_2(serializer)
        }

        /**
         * Always throws. The message names the key and lists missing, null and wrong-type values
         * as possible causes.
         */
        @JvmStatic
        fun throwMissingSavedState(key: String) {
            throw IllegalArgumentException((("No valid saved state was found for the key '" + key) + "'. ") + "It may be missing, null, or not of the expected type. " + "This can occur if the value was saved with a different type or if the saved state was modified unexpectedly.")
        }

        // start en los 32 bits altos, end en los 32 bajos
        @JvmStatic
        fun packRange(start: kotlin.Int, end: kotlin.Int): kotlin.Long {
            // Negative values are reported to k2.a_2.a with both numbers in the message before any
            // packing happens.
            if ((start < 0) || (end < 0)) k2.a_2.a("start and end cannot be negative. [start: " + start + ", end: " + end + "]")
            // The mask keeps end in the low half. Without it, a negative end would sign-extend and
            // overwrite start's bits. For example, start 3 and end 7 give 0x0000000300000007.
            return ((start.toLong()) shl 32) or (end.toLong() and 0xFFFF_FFFFL)
        }

        /**
         * Applies the graphics layer from androidx.compose.ui.graphics.a_2.b with the given shape.
         * The last argument is the mask passed to that call, and it differs from the one in
         * withDefaultGraphics.
         */
        @JvmStatic
        fun applyGraphicsLayer(modifier: w0.m_2, shape: d1.k0_2?): w0.m_2 {
            return androidx.compose.ui.graphics.a_2.b(modifier, 0f, 0f, shape, 124927)
        }

        /**
         * Same call as applyGraphicsLayer but without a shape and with its own mask.
         * drawBoxedContent wraps every painted modifier with it.
         */
        @JvmStatic
        fun withDefaultGraphics(modifier: w0.m_2): w0.m_2 {
            return androidx.compose.ui.graphics.a_2.b(modifier, 0f, 0f, null, 126975)
        }

        /**
         * Serialises the keys in key[lo, hi) into out as a trie of ints, recursing one level per
         * distinct byte position. A selection node writes a positive count, a pattern index, the
         * branch bytes, then one entry per branch. A prefix node writes -commonLength, a pattern
         * index, the shared bytes, then one entry. An entry is either a pattern value or a negated
         * offset pointing at a child node. Children are built in a separate buffer and appended
         * after the node.
         */
        @JvmStatic
        fun buildTrie(startOffset: kotlin.Long, `out`: ga.i_2, byteIndex: kotlin.Int, key: ArrayList<ga.l_2>, lo: kotlin.Int, hi: kotlin.Int, patterns: ArrayList<kotlin.Int>) {
            // The range must be non-empty. An empty range throws here before anything is written.
            if (lo >= hi) throw IllegalArgumentException("Failed requirement.")
            var i: kotlin.Int = lo
            while (i < hi) {
                // Every key in the range must reach at least byteIndex according to d(), since
                // i(byteIndex) is read from them below.
                if ((key[i].d()) < byteIndex) throw IllegalArgumentException("Failed requirement.")
                i = (i + 1)
            }
            var firstKey: ga.l_2 = key[lo]
            val lastKey: ga.l_2 = key[(hi - 1)]
            var index: kotlin.Int
            var firstIndexInGroup: kotlin.Int = lo
            var patternIndex: kotlin.Int = -1
            // A first key whose d() equals byteIndex ends at this node. Its pattern becomes the
            // node's patternIndex and it is excluded from the branches. Otherwise patternIndex
            // stays -1.
            if (byteIndex == firstKey.d()) {
                patternIndex = patterns[firstIndexInGroup].toInt()
                firstIndexInGroup = (firstIndexInGroup + 1)
                firstKey = key[firstIndexInGroup]
            }
            // Because only the first and last keys are compared, the decision to branch relies on
            // the keys being ordered so that equal bytes at byteIndex sit next to each other.
            if (firstKey.i(byteIndex) != lastKey.i(byteIndex)) {
                // Nodo de selección: las claves difieren en byteIndex
                var groupSize: kotlin.Int = 1
                index = (firstIndexInGroup + 1)
                while (index < hi) {
                    // Counts distinct bytes by counting changes between neighbours. For example,
                    // bytes a, a, b, c give groupSize 3.
                    if ((key[(index - 1)].i(byteIndex)) != (key[index].i(byteIndex))) groupSize = (groupSize + 1)
                    index++
                }
                // Child offsets start after the out.e / 4 entries already present, this buffer's
                // startOffset, the two header values and the groupSize byte entries plus groupSize
                // branch entries written below. Each child's position is then measured from that
                // point within childBuffer.
                val childStartOffset: kotlin.Long = (`out`.e / 4L + startOffset + 2 + (groupSize * 2))
                `out`.m0(groupSize)
                `out`.m0(patternIndex)
                index = firstIndexInGroup
                while (index < hi) {
                    val b: kotlin.Byte = key[index].i(byteIndex)
                    // Writes each distinct byte once, in key order, masked to 0..255 so that bytes
                    // above 127 are not written as negative ints.
                    if ((index == firstIndexInGroup) || (b != (key[(index - 1)].i(byteIndex)))) {
                        `out`.m0(b.toInt() and 0xFF)
                    }
                    index++
                }
                val childBuffer: ga.i_2 = ga.i_2()
                var rangeStart: kotlin.Int = firstIndexInGroup
                while (rangeStart < hi) {
                    val byteValue: kotlin.Byte = key[rangeStart].i(byteIndex)
                    // rangeEnd is the first index after rangeStart whose byte at byteIndex
                    // differs, or hi when none does.
                    val rangeEnd: kotlin.Int = run {
                        var end: kotlin.Int = (rangeStart + 1)
                        while (end < hi) {
                            if (byteValue != (key[end].i(byteIndex))) break
                            end = (end + 1)
                        }
                        end
                    }
                    // A branch holding exactly one key that ends right after this byte stores that
                    // key's pattern directly and needs no child node. For example, keys a and b of
                    // length 1 at byteIndex 0 produce 2, -1, 97, 98, p0, p1.
                    if ((rangeEnd == (rangeStart + 1)) && ((byteIndex + 1) == (key[rangeStart].d()))) {
                        `out`.m0(patterns[rangeStart].toInt())
                    } else {
                        // Branch pointers are negated offsets, so pattern values and child
                        // positions can be told apart by sign.
                        `out`.m0((childBuffer.e / 4L + childStartOffset).toInt() * -1)
                        buildTrie(childStartOffset, childBuffer, byteIndex + 1, key, rangeStart, rangeEnd, patterns)
                    }
                    rangeStart = rangeEnd
                }
                // Children are appended only after all of this node's entries are written, which
                // keeps the offsets computed above valid.
                `out`.V(childBuffer)
                return
            }
            // Nodo de prefijo común entre la primera y la última clave
            val scanUpperBound: kotlin.Int = Math.min(firstKey.d(), lastKey.d())
            var commonLength: kotlin.Int = 0
            index = byteIndex
            while (index < scanUpperBound) {
                if (firstKey.i(index) != lastKey.i(index)) break
                commonLength = (commonLength + 1)
                index++
            }
            // The child starts after the existing entries, the two header values, commonLength
            // byte entries and the one pointer entry.
            val nodeStartOffset: kotlin.Long = `out`.e / 4L + startOffset + 2 + commonLength + 1L
            // The prefix length is stored negated so that a reader can tell this node from a
            // selection node, whose first value is always positive.
            `out`.m0(-commonLength)
            `out`.m0(patternIndex)
            var j: kotlin.Int = byteIndex
            while (j < (byteIndex + commonLength)) {
                `out`.m0((firstKey.i(j).toInt()) and 0xFF)
                j++
            }
            // When exactly one key remains, it must end right after the shared bytes, otherwise an
            // IllegalStateException is thrown. Its pattern is then stored in place of a child
            // pointer.
            if ((firstIndexInGroup + 1) == hi) {
                if ((byteIndex + commonLength) != (key[firstIndexInGroup].d())) throw IllegalStateException("Check failed.")
                `out`.m0(patterns[firstIndexInGroup].toInt())
                return
            }
            val childBuffer: ga.i_2 = ga.i_2()
            // After the prefix, recursion continues at byteIndex + commonLength over the same
            // keys, minus any key that ended at this node.
            `out`.m0((childBuffer.e / 4L + nodeStartOffset).toInt() * -1)
            buildTrie(nodeStartOffset, childBuffer, byteIndex + commonLength, key, firstIndexInGroup, hi, patterns)
            `out`.V(childBuffer)
        }

        /**
         * Decodes a PEM public key embedded in the code and returns only the raw key bytes that
         * follow the fixed header.
         */
        @JvmStatic
        fun loadPublicKeyBytes(): kotlin.ByteArray {
            val pem = "-----BEGIN PUBLIC KEY-----\n" +
                    "MCowBQYDK2VwAyEAYGuKPFOTtMExOdtQtw8qhSpS62Qn3TyGXqe/omhWGIk=\n" +
                    "-----END PUBLIC KEY-----"
            // Drops the BEGIN and END marker lines and joins the remaining lines into a single
            // Base64 string.
            val b64: kotlin.String = pem.lines().filterNot { it.startsWith("-----") }.joinToString("")
            val der: kotlin.ByteArray = android.util.Base64.decode(b64, android.util.Base64.DEFAULT)
            // The decoded structure must be exactly 44 bytes. Any other size throws
            // IllegalArgumentException before bytes 12 to 43, 32 in total, are copied out.
            require(der.size == 44) { "SPKI ed25519 inesperado: ${der.size} bytes" }
            // Los 12 primeros bytes son la cabecera SPKI; el resto es la clave ed25519
            return der.copyOfRange(12, 44)
        }

        /**
         * Converts a float rectangle to integer edges by rounding each edge with Math.round, which
         * rounds halves upward. For example, 2.5 becomes 3 and -2.5 becomes -2.
         */
        @JvmStatic
        fun toIntRect(rect: c1.c_2): q2.j_2 {
            return q2.j_2(
                Math.round(rect.a_3),
                Math.round(rect.b),
                Math.round(rect.c),
                Math.round(rect.d)
            )
        }

        /**
         * Unpacks two longs that each hold a pair of float bit patterns, the first value in the
         * high 32 bits and the second in the low 32 bits. offset supplies left and top, size
         * supplies width and height.
         */
        @JvmStatic
        fun rectOf(offset: kotlin.Long, size: kotlin.Long): c1.c_2 {
            val xBits: kotlin.Int = (offset shr 32).toInt()
            val left: kotlin.Float = kotlin.Float.fromBits(xBits)
            val yBits: kotlin.Int = (offset and 0xFFFF_FFFFL).toInt()
            val top: kotlin.Float = kotlin.Float.fromBits(yBits)
            // The right and bottom edges are derived by adding the size to the offset. For
            // example, an offset of (10, 20) and a size of (30, 5) give the rectangle 10, 20, 40,
            // 25.
            val right: kotlin.Float = kotlin.Float.fromBits((size shr 32).toInt()) + kotlin.Float.fromBits(xBits)
            val bottom: kotlin.Float = kotlin.Float.fromBits((size and 0xFFFF_FFFFL).toInt()) + kotlin.Float.fromBits(yBits)
            return c1.c_2(left, top, right, bottom)
        }

        /**
         * Renders one text line in Colors.mutedLabel with the live-TV font, or skips rendering,
         * according to the changed bits passed by the caller.
         */
        @JvmStatic
        fun drawLabel(text: kotlin.String, composer: k0.m_2?, changed: kotlin.Int) {
            val impl: k0.q_2 = composer as k0.q_2
            impl.a0(2001364713)
            // impl.P is given bit 1 of changed and whether the low two bits differ from 2. When it
            // returns false, only impl.S() runs and Text.render is not called.
            if (impl.P(changed and 1, (changed and 3) != 2)) {
                Text.render(
                    text,
                    null,
                    Colors.mutedLabel,
                    android.support.v4.media.session.c_2.L(8),
                    null,
                    LiveTvTypography.fontFamily,
                    android.support.v4.media.session.c_2.J(0.24),
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    null,
                    impl,
                    14158854,
                    0,
                    261938
                )
            } else {
                // Skips the content emitted here instead of rendering it.
                impl.S()
            }
            // When impl.u() returns a scope, text and changed are stored in it as a
            // ChannelTestWatcher. When it returns null, nothing is stored.
            val scope: k0.w1_2? = impl.u()
            if (scope != null) {
                scope.d = ChannelTestWatcher(text, changed, 1)
            }
        }

        /**
         * Renders a bordered, padded tag whose text, background and border colours change with the
         * highlighted state. Bit 2 of defaults makes highlighted take its default of false.
         */
        @JvmStatic
        fun drawStyledLabel(text: kotlin.String, highlighted: kotlin.Boolean, composer: k0.m_2?, changed: kotlin.Int, defaults: kotlin.Int) {
            var active: kotlin.Boolean = highlighted
            var flags: kotlin.Int
            val impl: k0.q_2 = composer as k0.q_2
            impl.a0(788123548)
            // Bit 4 is set when impl.g(text) returns true and bit 2 otherwise, so the text's state
            // is carried in the low flag bits passed on to Text.render.
            flags = changed or (if (impl.g(text)) 4 else 2)
            val defaultActive: kotlin.Int = defaults and 2
            // A defaulted highlighted value sets both 0x30 bits. Otherwise impl.h(active) sets 32
            // or 16, unless the caller's changed value already filled those bits.
            if (defaultActive != 0) {
                flags = flags or 0x30
            } else if ((changed and 0x30) == 0) {
                flags = flags or (if (impl.h(active)) 32 else 16)
            }
            // The mask 0x13 covers bit 1 and the highlighted bits. Rendering is skipped only when
            // their value is exactly 18 and impl.P agrees.
            if (impl.P(flags and 1, (flags and 0x13) != 18)) {
                if (defaultActive != 0) {
                    active = false
                }
                val shape = b0.e_2.b(4)
                val fontSize = android.support.v4.media.session.c_2.K(9.5)
                // The highlighted state uses a half-strength tint of a fixed colour, and the
                // normal state uses Colors.tagText.
                val textColor = if (active) ColorUtils.tint(d1.o_2.c(4290769110L), 0.5f)
                else Colors.tagText
                // The background is the accent at 0.1 when highlighted and d1.s_2.c at 0.05
                // otherwise. The border below uses the same colours at 0.35 and 0.14.
                val background = androidx.compose.foundation.a_2.b(w0.j_2.a, d1.s_2.b(if (active) {
                    ColorUtils.accent()
                } else {
                    d1.s_2.c
                }, if (active) 0.1f else 0.05f), shape)
                val borderColor = d1.s_2.b(if (active) {
                    ColorUtils.accent()
                } else {
                    d1.s_2.c
                }, if (active) 0.35f else 0.14f)
                Text.render(
                    text,
                    androidx.compose.foundation.layout.a_2.j(q8.a_2.g(background, 0.5f, borderColor, shape), 7f, 3.5f),
                    textColor,
                    fontSize,
                    i2.k_2.g,
                    LiveTvTypography.fontFamily,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    1,
                    0,
                    null,
                    null,
                    null,
                    impl,
                    flags and 0x0e or 0x1b0c00,
                    3072,
                    253840
                )
            } else {
                impl.S()
            }
            val scope: k0.w1_2? = impl.u()
            if (scope != null) {
                // The scope stores active after defaulting, so a call with defaults bit 2 is
                // recorded with false whatever highlighted was passed.
                scope.d = ChannelTextAction(changed, defaults, text, active)
            }
        }

        /**
         * Wraps a bitmap in a remembered painter and hands it to drawBoxedContent with scale
         * t1.h_2.b, alpha 1 and defaults 0. This means every argument is passed explicitly.
         */
        @JvmStatic
        fun drawIconContent(bitmap: d1.f_2?, contentDescription: kotlin.String?, modifier: w0.m_2, composer: k0.m_2?, changed: kotlin.Int, defaults: kotlin.Int) {
            // Bit 8 of defaults picks w0.b_2.e for the alignment, and every other case uses
            // w0.b_2.d.
            val alignment: w0.e_2 = if (defaults and 8 != 0) w0.b_2.e else w0.b_2.d
            val impl: k0.q_2 = composer as k0.q_2
            val bitmapChanged: kotlin.Boolean = impl.g(bitmap)
            var rememberedValue: kotlin.Any? = impl.M()
            // The painter is rebuilt when impl.g reports a different bitmap or when nothing has
            // been remembered yet, shown by the k0.l_2.a value. Otherwise the stored one is
            // reused.
            if (bitmapChanged || rememberedValue == k0.l_2.a) {
                rememberedValue = t4.a_2.b(bitmap, 1)
                impl.j0(rememberedValue)
            }
            // Masking changed with 0x3FFFF0 removes the lowest four bits before they reach
            // drawBoxedContent.
            drawBoxedContent(rememberedValue as i1.a_2, contentDescription, modifier, alignment, t1.h_2.b, 1.0f, impl, changed and 0x003FFFF0, 0)
        }

        /**
         * Renders an EPG entry: a thin divider, then a padded column holding a row with the time
         * and an optional uppercase badge, followed by the title and the first line of the cleaned
         * description. The title colour follows selected.
         */
        @JvmStatic
        fun drawDateHeader(program: EpgProgram, selected: kotlin.Boolean, composer: k0.m_2?, changed: kotlin.Int) {
            val impl: k0.q_2 = composer as k0.q_2
            impl.a0(-691944862)
            // Sets 4 or 2 for program and 32 or 16 for selected, merged with changed. Rendering is
            // skipped only under the same 0x13 test used in drawStyledLabel.
            val flags: kotlin.Int = ((changed or (if (impl.g(program)) 4 else 2)) or (if (impl.h(selected)) 32 else 16))
            if (impl.P(flags and 1, (flags and 0x13) != 18)) {
                val base = w0.j_2.a
                val fillWidth = androidx.compose.foundation.layout.d_2.c(base, 1.0f)
                val arrangement = v.i_2.b
                val horizontal = w0.b_2.m
                val column = v.t_2.a(arrangement, horizontal, impl, 0)
                val columnHash: kotlin.Int = impl.P
                val columnLocals = impl.m()
                val columnModifier = w0.n_2.b(impl, fillWidth)
                val nodeFactory = v1.e_2.b
                // Each layout node repeats the same steps: open with c0, create a node when impl.O
                // is true and reuse one otherwise, then set the measure policy, locals, hash and
                // modifier. The three nodes here keep that order.
                impl.c0()
                if (impl.O) {
                    impl.l(nodeFactory)
                } else {
                    impl.m0()
                }
                val setMeasurePolicy = v1.e_2.e
                k0.b_2.p(column, impl, setMeasurePolicy)
                val setLocals = v1.e_2.d
                k0.b_2.p(columnLocals, impl, setLocals)
                val setHash = v1.e_2.f
                // The hash is written only for a new node or when it differs from the stored
                // value, which avoids rewriting it on every pass.
                if (impl.O || impl.M() != columnHash) {
                    i4.a_2.w(columnHash, impl, columnHash, setHash)
                }
                val setModifier = v1.e_2.c
                k0.b_2.p(columnModifier, impl, setModifier)

                val divider = androidx.compose.foundation.layout.d_2.e(androidx.compose.foundation.layout.d_2.c(base, 1.0f), 0.5f)
                val white = d1.s_2.c
                // The divider fills the width at a height of 0.5, drawn with d1.s_2.c at 0.08
                // alpha.
                v.o_2.a(androidx.compose.foundation.a_2.b(divider, d1.s_2.b(white, 0.08f), d1.o_2.a), impl, 6)

                val padded = androidx.compose.foundation.layout.a_2.k(base, 0.0f, 9f, 1)
                val innerColumn = v.t_2.a(arrangement, horizontal, impl, 0)
                val innerHash: kotlin.Int = impl.P
                val innerLocals = impl.m()
                val innerModifier = w0.n_2.b(impl, padded)
                impl.c0()
                if (impl.O) {
                    impl.l(nodeFactory)
                } else {
                    impl.m0()
                }
                k0.b_2.p(innerColumn, impl, setMeasurePolicy)
                k0.b_2.p(innerLocals, impl, setLocals)
                if (impl.O || impl.M() != innerHash) {
                    i4.a_2.w(innerHash, impl, innerHash, setHash)
                }
                k0.b_2.p(innerModifier, impl, setModifier)

                // The row holds the time, rendered in the accent colour, and the badge, if any.
                val row = x0.a_2.d(7, w0.b_2.l, impl, 54)
                val rowHash: kotlin.Int = impl.P
                val rowLocals = impl.m()
                val rowModifier = w0.n_2.b(impl, base)
                impl.c0()
                if (impl.O) {
                    impl.l(nodeFactory)
                } else {
                    impl.m0()
                }
                k0.b_2.p(row, impl, setMeasurePolicy)
                k0.b_2.p(rowLocals, impl, setLocals)
                if (impl.O || impl.M() != rowHash) {
                    i4.a_2.w(rowHash, impl, rowHash, setHash)
                }
                k0.b_2.p(rowModifier, impl, setModifier)

                Text.render(
                    PagingComposablesKt.formatTime(program),
                    null,
                    ColorUtils.accent(),
                    android.support.v4.media.session.c_2.L(9),
                    null,
                    LiveTvTypography.fontFamily,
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
                    impl,
                    1575936,
                    0,
                    262066
                )

                val badge: kotlin.String? = PagingComposablesKt.badgeLabel(program)
                // The two branches use keys that differ by one, so switching between having a
                // badge and having none opens a different group.
                if (badge == null) {
                    impl.Y(-871500492)
                } else {
                    impl.Y(-871500491)
                    val uppercase: kotlin.String = badge.uppercase(Locale.ROOT)
                    Text.render(
                        uppercase,
                        null,
                        Colors.mutedLabel,
                        android.support.v4.media.session.c_2.L(7),
                        null,
                        LiveTvTypography.fontFamily,
                        android.support.v4.media.session.c_2.J(0.12),
                        null,
                        0L,
                        2,
                        false,
                        1,
                        0,
                        null,
                        null,
                        null,
                        impl,
                        14158848,
                        3120,
                        251698
                    )
                }
                // These closing calls, and those at the end of the method, must stay in step with
                // the groups and nodes opened above. Adding or removing a child node requires
                // changing them together.
                impl.p(false)
                impl.p(true)
                r0.c_2.e(impl, androidx.compose.foundation.layout.d_2.e(base, 3f))
                // The title uses Colors.primaryText when unselected and d1.s_2.c when selected.
                Text.render(
                    program.title,
                    null,
                    if (!selected) Colors.primaryText else white,
                    android.support.v4.media.session.c_2.L(12),
                    i2.k_2.h,
                    null,
                    0L,
                    null,
                    0L,
                    2,
                    false,
                    1,
                    0,
                    null,
                    null,
                    null,
                    impl,
                    199680,
                    3120,
                    251858
                )

                // A null result from cleanDescription leaves out both the spacer and the
                // description text.
                val description: kotlin.String? = PagingComposablesKt.cleanDescription(program.description)
                if (description == null) {
                    impl.Y(233437833)
                } else {
                    impl.Y(233437834)
                    r0.c_2.e(impl, androidx.compose.foundation.layout.d_2.e(base, 2f))
                    // Solo se muestra la primera línea de la descripción
                    val lines = x8.h_2(description)
                    // An empty line sequence throws NoSuchElementException instead of rendering an
                    // empty line.
                    if (!lines.hasNext()) {
                        throw NoSuchElementException("Sequence is empty.")
                    }
                    val firstLine: kotlin.String = lines.next() as kotlin.String
                    Text.render(
                        firstLine,
                        null,
                        Colors.secondaryText,
                        android.support.v4.media.session.c_2.K(9.5),
                        null,
                        null,
                        0L,
                        null,
                        android.support.v4.media.session.c_2.K(13.8),
                        2,
                        false,
                        1,
                        0,
                        null,
                        null,
                        null,
                        impl,
                        3072,
                        3126,
                        250866
                    )
                }
                impl.p(false)
                impl.p(true)
                impl.p(true)
            } else {
                impl.S()
            }
            val scope: k0.w1_2? = impl.u()
            if (scope != null) {
                scope.d = DateHeaderHolder(program, selected, changed, 0)
            }
        }

        /**
         * Appends count question marks separated by commas, with no trailing comma. For example, 3
         * gives ?,?,? while 0 or a negative count appends nothing.
         */
        @JvmStatic
        fun appendPlaceholders(builder: StringBuilder, count: kotlin.Int) {
            for (i2 in 0 until count) {
                builder.append("?")
                if (i2 < count - 1) {
                    builder.append(",")
                }
            }
        }

        /**
         * Builds width-only constraints from the incoming ones and the measured width. The height
         * runs from 0 to q2.a_2.g(constraints), and the maximum width decides the width range.
         */
        @JvmStatic
        fun constrainWidth(constraints: kotlin.Long, softWrap: kotlin.Boolean, overflow: kotlin.Int, width: kotlin.Float): kotlin.Long {
            // The width is unbounded when there is no soft wrap and overflow is not 2, 4 or 5, or
            // when q2.a_2.d reports no bounded width. Otherwise it is q2.a_2.h(constraints).
            val maxWidth: kotlin.Int = if (!softWrap && overflow != 2 && overflow != 4 && overflow != 5 || !q2.a_2.d(constraints)) {
                kotlin.Int.MAX_VALUE
            } else {
                q2.a_2.h(constraints)
            }
            // When q2.a_2.j(constraints) equals maxWidth, both limits are that value. Otherwise
            // the rounded width is clamped between them by s.a_2.h.
            return t4.a_2.u(
                0,
                if (q2.a_2.j(constraints) != maxWidth)
                    s.a_2.h(t4.a_2.l(width), q2.a_2.j(constraints), maxWidth)
                else
                    maxWidth,
                0,
                q2.a_2.g(constraints)
            )
        }

        /**
         * Shows ChannelInfoOverlay with enter and exit animations while the overlay is requested
         * and a stream exists. The overlay receives the list, timestamp, desplazar and focused.
         */
        @JvmStatic
        fun drawStreamList(showOverlay: kotlin.Boolean, focused: kotlin.Boolean, stream: UpstreamLiveStream?, list: kotlin.collections.List<*>?, timestamp: kotlin.Long, desplazar: d9.i_2, modifier: w0.m_2?, composer: k0.m_2?, changed: kotlin.Int) {
            val impl: k0.q_2 = composer as k0.q_2
            impl.a0(-1844848660)
            // Each parameter gets a pair of state bits from impl.h, impl.i or impl.f. The modifier
            // slot is always filled with 0x180000 whatever modifier is passed.
            val flags: kotlin.Int = changed or (if (impl.h(showOverlay)) 4 else 2) or (if (impl.h(focused)) 32 else 16) or (if (impl.i(stream)) 256 else 128) or
                    (if (impl.i(list)) 2048 else 1024) or (if (impl.f(timestamp)) 16384 else 8192) or (if (impl.i(desplazar)) 131072 else 65536) or 0x180000
            val resultModifier: w0.m_2?
            if (impl.P(flags and 1, (flags and 0x00092493) != 0x00092492)) {
                // A null stream hides the overlay even when showOverlay is true. For example,
                // showOverlay true with stream null gives false.
                val visible: kotlin.Boolean = showOverlay && stream != null
                val enter = o.h0_2.a(p.d_2.i(200, 6, null), 2)
                val exit = o.h0_2.b(p.d_2.i(200, 6, null), 2)
                androidx.compose.animation.b_2.b(
                    visible,
                    androidx.compose.foundation.layout.d_2.c,
                    enter,
                    exit,
                    null,
                    s0.i_2.d(622793748, ChannelInfoOverlay(stream, list, timestamp, desplazar, focused), impl),
                    impl,
                    200064,
                    16
                )
                // When the content runs, the modifier handed to the scope is w0.j_2.a. When it is
                // skipped, it is the caller's modifier.
                resultModifier = w0.j_2.a
            } else {
                impl.S()
                resultModifier = modifier
            }
            val scope: k0.w1_2? = impl.u()
            if (scope != null) {
                // All arguments, including the resolved modifier, are stored in the scope as a
                // StreamDetailAction.
                scope.d = StreamDetailAction(showOverlay, focused, stream, list, timestamp, desplazar, resultModifier, changed)
            }
        }

        /**
         * Draws a painter inside a single layout node, adding content-description semantics when
         * one is given. Defaults bits 8, 0x10 and 0x20 substitute w0.b_2.e, t1.h_2.b and 1.0 for
         * the alignment, scale and alpha arguments.
         */
        @JvmStatic
        fun drawBoxedContent(painter: i1.c_2, contentDescription: kotlin.String?, modifier: w0.m_2, alignment: w0.e_2?, scale: t1.i_2?, alpha: kotlin.Float, composer: k0.m_2?, changed: kotlin.Int, defaults: kotlin.Int) {
            var resolvedAlignment: w0.e_2? = alignment
            var resolvedAlpha: kotlin.Float = alpha
            val resolvedScale: t1.i_2?
            val impl: k0.q_2 = composer as k0.q_2
            impl.a0(1142754848)
            // Each argument contributes 2 bits from impl.i, impl.g or impl.d unless changed
            // already set them. Defaulted arguments fill both bits.
            var flags: kotlin.Int = (if (impl.i(painter)) 4 else 2) or changed
            if ((changed and 0x30) == 0) {
                flags = flags or (if (impl.g(contentDescription)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                flags = flags or (if (impl.g(modifier)) 256 else 128)
            }
            // These default bits are read again inside the content block, which keeps the flags
            // and the substituted values consistent.
            val defaultAlignment: kotlin.Int = defaults and 8
            if (defaultAlignment != 0) {
                flags = flags or 0xc00
            } else if ((changed and 0xc00) == 0) {
                flags = flags or (if (impl.g(alignment)) 2048 else 1024)
            }
            val defaultScale: kotlin.Int = defaults and 0x10
            if (defaultScale != 0) {
                flags = flags or 0x6000
            } else if ((changed and 0x6000) == 0) {
                flags = flags or (if (impl.g(scale)) 16384 else 8192)
            }
            val defaultAlpha: kotlin.Int = defaults and 0x20
            flags = if (defaultAlpha != 0) {
                flags or 0x30000
            } else {
                flags or (if (impl.d(alpha)) 131072 else 65536)
            }
            // Bit 0x40 of defaults fills the last slot's bits. Otherwise impl.g(null) picks
            // 1048576 or 524288.
            flags = flags or (if ((defaults and 0x40) != 0) 1572864 else if (impl.g(null)) 1048576 else 524288)
            // The mask 0x92493 checks bit 1 and the low bit of each pair of argument bits.
            // Rendering is skipped only when exactly the pattern 0x92492 is present.
            if (impl.P(flags and 1, (0x00092493 and flags) != 0x00092492)) {
                if (defaultAlignment != 0) {
                    resolvedAlignment = w0.b_2.e
                }
                resolvedScale = if (defaultScale != 0) t1.h_2.b else scale
                if (defaultAlpha != 0) {
                    resolvedAlpha = 1.0f
                }
                var semantics: w0.m_2 = w0.j_2.a
                if (contentDescription != null) {
                    impl.Y(1040425059)
                    // The description counts as changed when its two flag bits equal 0x20. For
                    // example, if changed left them empty and impl.g returned true, 32 was set, so
                    // the semantics value is rebuilt.
                    val changedDescription: kotlin.Boolean = (0x00000070 and flags) == 0x00000020
                    var rememberedValue: kotlin.Any? = impl.M()
                    if (changedDescription || rememberedValue == k0.l_2.a) {
                        rememberedValue = c2.m_2(contentDescription, 2)
                        impl.j0(rememberedValue)
                    }
                    semantics = c2.k_2.a(semantics, rememberedValue as o8.c_2)
                    impl.p(false)
                } else {
                    impl.Y(1040583841)
                    impl.p(false)
                }
                // The modifier chain applies the caller's modifier, then the semantics, then the
                // default graphics layer, and finally the painter with the resolved alignment,
                // scale and alpha.
                val painted: w0.m_2 = androidx.compose.ui.draw.a_2.c(withDefaultGraphics(modifier.c(semantics)), painter, resolvedAlignment, resolvedScale, resolvedAlpha, null, 2)
                val compositeHash: kotlin.Int = impl.P
                val materialized = w0.n_2.b(impl, painted)
                val locals = impl.m()
                impl.c0()
                if (impl.O) {
                    impl.l(v1.e_2.b)
                } else {
                    impl.m0()
                }
                // The node uses q.s0_2.a as its measure policy. The locals, the materialised
                // modifier and then the hash are set in the same steps as the nodes in
                // drawDateHeader.
                k0.b_2.p(q.s0_2.a, impl, v1.e_2.e)
                k0.b_2.p(locals, impl, v1.e_2.d)
                k0.b_2.p(materialized, impl, v1.e_2.c)
                if (impl.O || impl.M() != compositeHash) {
                    i4.a_2.w(compositeHash, impl, compositeHash, v1.e_2.f)
                }
                impl.p(true)
            } else {
                impl.S()
                // When rendering is skipped, the scope receives the scale exactly as passed, not
                // the default chosen by defaults bit 0x10.
                resolvedScale = scale
            }
            val scope: k0.w1_2? = impl.u()
            if (scope != null) {
                scope.d = q.t0_2(painter, contentDescription, modifier, resolvedAlignment, resolvedScale, resolvedAlpha, changed, defaults)
            }
        }

        /**
         * Walks the views produced from view by e3.v_2 and s2.b_2.k. For each holder registered on
         * a view's pooling listener, it calls a() on its stored composition, clears the stored
         * composition and requests a new layout.
         */
        @JvmStatic
        fun detachWindowViews(view: View) {
            val views = s2.b_2.k(e3.v_2(view, null, 0))
            while (views.hasNext()) {
                val holders = getPoolingListener(views.next() as View).a
                // Holders are visited from last to first. The list itself is not modified here,
                // only each holder's view.
                for (i in holders.lastIndex downTo 0) {
                    val composeView: w1.a_2 = (holders[i] as w1.o2_2).a
                    val composition = composeView.f
                    if (composition != null) {
                        composition.a()
                    }
                    // The stored composition is cleared even when it was already null, so every
                    // holder ends with f set to null.
                    composeView.f = null
                    composeView.requestLayout()
                }
            }
        }

        // Cierra grupos del escritor hasta que index quede dentro del grupo padre actual
        @JvmStatic
        fun drainLayoutQueue(writer: k0.i2_2, applier: k0.c_2, index: kotlin.Int) {
            // Each pass checks where index falls against writer.v and writer.u. If it is not yet
            // inside, the pass calls J, notifies the applier through i when w accepts writer.v,
            // then calls writer.i.
            while (true) {
                val parent: kotlin.Int = writer.v
                // Stops when index lies strictly between writer.v and writer.u, or when both
                // writer.v and index are 0.
                if ((index > parent && index < writer.u) || (parent == 0 && index == 0)) {
                    return
                }
                writer.J()
                if (writer.w(writer.v)) {
                    applier.i()
                }
                writer.i()
            }
        }

        /**
         * Returns a Handler for looper whose messages are marked asynchronous where the platform
         * allows. API 28 and above use a3.b_2.b, and older versions reach the hidden constructor
         * by reflection.
         */
        @JvmStatic
        fun createAsyncHandler(looper: Looper): Handler {
            if (Build.VERSION.SDK_INT >= 28) {
                return a3.b_2.b(looper)
            }
            try {
                // The third argument, true, requests asynchronous messages. The Callback is null,
                // so messages go to the Handler's own handling.
                return Handler::class.java
                    .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, kotlin.Boolean::class.javaPrimitiveType)
                    .newInstance(looper, null, true)
            } catch (e: IllegalAccessException) {
                // If the constructor cannot be used, the method logs a warning and falls back to a
                // plain Handler(looper), whose messages are not asynchronous. The same happens for
                // the InstantiationException and NoSuchMethodException cases.
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                return Handler(looper)
            } catch (e: InstantiationException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                return Handler(looper)
            } catch (e: NoSuchMethodException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                return Handler(looper)
            } catch (e: InvocationTargetException) {
                // Errors thrown inside the constructor are passed on unwrapped when they are a
                // RuntimeException or an Error. Any other cause is wrapped in a new
                // RuntimeException.
                val cause: kotlin.Throwable? = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                if (cause is Error) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
        }

        /**
         * Builds an e4.j_2 that runs callable, through block, against database and is driven by
         * change signals for tableNames from the invalidation tracker. Signals from the
         * multi-instance client are added when one exists.
         */
        @JvmStatic
        fun createFlow(database: WorkDatabase_Impl, inTransaction: kotlin.Boolean, tableNames: Array<String>, callable: Callable<*>): e4.j_2 {
            val block = androidx.room.b_2(callable, 0)
            val invalidationTracker = database.invalidationTracker
            // Works on a copy of the table names, so the caller's array is not passed to the
            // resolver.
            val tables: Array<String> = tableNames.copyOf()
            val resolver = invalidationTracker.c
            val resolved = resolver.g(tables)
            @Suppress("UNCHECKED_CAST")
            val resolvedTableNames = resolved.d as Array<String>
            val tableIds = resolved.e as kotlin.IntArray
            var multiInstanceFlow: androidx.room.p_2? = null
            var flow: d9.i_2 = d9.p0_2(androidx.lifecycle.k0_2(resolver, tableIds, resolvedTableNames, null, 2))
            val multiInstanceClient = invalidationTracker.j
            // Without a multi-instance client, only the tracker's own flow drives updates.
            if (multiInstanceClient != null) {
                multiInstanceFlow = androidx.room.p_2(multiInstanceClient.h, resolvedTableNames, 0)
            }
            if (multiInstanceFlow != null) {
                val flows: Array<d9.i_2> = arrayOf(flow, multiInstanceFlow)
                // Both sources are combined with capacity -2 and SUSPEND, the same codes
                // createChannel handles.
                flow = d9.e_2(d8.m_2(flows, 0), EmptyCoroutineContext, -2, c9.a_2.SUSPEND)
            }
            // Capacity -1 is the code whose createChannel branch always uses one slot with
            // DROP_OLDEST.
            val conflated = d9.u0_2.f(flow, -1)
            return e4.j_2(conflated, database, inTransaction, block)
        }

        /**
         * Returns three buttons: REINTENTAR, then middle, then NOTIFICAR. A null middle is allowed
         * and yields the list retry, null, notify.
         */
        @JvmStatic
        fun errorButtons(middle: ErrorAction?): kotlin.collections.List<ErrorAction?> {
            val retry: ErrorAction = ErrorAction.REINTENTAR
            if (middle != retry) {
                val notify: ErrorAction = ErrorAction.NOTIFICAR
                if (middle != notify) {
                    return listOf(retry, middle, notify)
                }
            }
            // Reached only when middle is REINTENTAR or NOTIFICAR, which would repeat one of the
            // outer buttons.
            throw IllegalArgumentException("el bot\u00f3n del medio no puede ser " + middle)
        }

        /**
         * Pairs the spec's id with its generation, so two specs with the same id but different
         * generations give different values.
         */
        @JvmStatic
        fun generationalId(spec: WorkSpec): d5.e_2 {
            return d5.e_2(spec.id, spec.generation)
        }
    }

    /**
     * For kind 23 the hash comes from the class-name string. All instances of the same class with
     * that kind therefore hash equally, consistent with toString.
     */
    override fun hashCode(): kotlin.Int {
        return when (kind) {
            23 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    /**
     * Kind 23 returns the name given by x_2.a(javaClass).d(). Other kinds use the default
     * toString.
     */
    override fun toString(): kotlin.String {
        return when (kind) {
            23 -> {
                val name: kotlin.String? = kotlin.jvm.internal.x_2.a(javaClass).d()
                // A null name throws NullPointerException here instead of returning null.
                name!!
            }
            else -> super.toString()
        }
    }
}
