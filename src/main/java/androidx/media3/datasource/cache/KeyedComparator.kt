/*
 * A single Comparator picks its ordering from kind, which is fixed at construction. Each compare
 * casts both arguments to the type for that kind, so mixing types or using the wrong kind throws
 * ClassCastException. Kinds 0 and 1 hand off to static helpers, 2 compares byte arrays, and the
 * rest compute a result from fields.
 */
package androidx.media3.datasource.cache

import androidx.media3.extractor.metadata.mp4.SlowMotionData
import c8.i_2
import k0.q0_2
import v1.c0_2
import z.v_2
import java.util.Comparator

class KeyedComparator(val kind: Int) : Comparator<Any> {
    override fun compare(left: Any, right: Any) = when (kind) {
        0 -> LeastRecentlyUsedCacheEvictor.a(left as CacheSpan, right as CacheSpan)
        1 -> SlowMotionData.Segment.a(left as SlowMotionData.Segment, right as SlowMotionData.Segment)
        2 -> {
            // Shorter arrays sort first; equal lengths compare byte by byte
            val x = left as ByteArray
            val y = right as ByteArray
            if (x.size == y.size) {
                var r = 0
                // Signed bytes are subtracted at the first difference, so [1,5] vs [1,3] gives 2
                // and (byte)-1 sorts before 0; equal arrays give 0.
                for (i in x.indices) { if (x[i] != y[i]) { r = x[i] - y[i]; break } }
                r
            } else { x.size - y.size }
        }
        3 -> {
            // Orders by the span between the two values
            val l = left as i_2<*, *>
            val r = right as i_2<*, *>
            (l.e as Number).toInt() - (l.d as Number).toInt() - ((r.e as Number).toInt() - (r.d as Number).toInt())
        }
        4 -> (left as q0_2).b.compareTo((right as q0_2).b)
        5 -> {
            val l = left as c0_2
            val r = right as c0_2
            val h = l.I.p.H
            val hr = r.I.p.H
            // Compares u() only when both H values match.
            if (h == hr) l.u().compareTo(r.u()) else h.compareTo(hr)
        }
        else -> (left as v_2).index.compareTo((right as v_2).index)
    }
}
