/*
 * Orders map entries by their Int value in descending order, so larger values come first.
 */
package com.dorvivik.core.network

internal class AnotarGeneroComparator : Comparator<Map.Entry<*, Int>> {
    override fun compare(o: Map.Entry<*, Int>, o1: Map.Entry<*, Int>): Int {
        return o1.value.compareTo(o.value)
    }
}
