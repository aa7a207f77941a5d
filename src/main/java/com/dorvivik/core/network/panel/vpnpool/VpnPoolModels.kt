package com.dorvivik.core.network.panel.vpnpool

/**
 * Следующий индекс в пуле по кругу; null, если в пуле меньше двух элементов.
 */
fun nextPoolIndex(current: Int, size: Int): Int? {
    if (size < 2) return null
    // With size 3: current 2 wraps to 0, current 0 gives 1.
    val n = current + 1
    return if (n >= size) 0 else n
}
