/*
 * Loads a channel group by group.id for kind 0 and other kinds, or by group.index for kinds 1 and
 * 2. After loading, kind 1 reads the l values of source.h().k and may pass an amount to source.a
 * in a ScrollByOffsetBlock.
 */
package app.livetv

import kotlinx.coroutines.CoroutineScope

class LoadChannelsSuspend(
    private val source: x.v_2,
    private val group: ChannelGroup,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> ChannelLoader.loadGroup(source, group.id)
            1 -> {
                ChannelLoader.loadGroup(source, group.index)
                // Si el primer elemento visible tiene valor negativo, desplaza tanto como el valor positivo del segundo.
                val positions = source.h().k.map { it.l }
                val first = positions.firstOrNull()
                // Positions [-3, 40] give 40, while [-3, -1], [5, 40] or a single entry give 0.
                val scrollAmount = if (first != null && first < 0) {
                    positions.getOrNull(1)?.takeIf { it > 0 } ?: 0
                } else {
                    0
                }
                if (scrollAmount > 0) {
                    source.a(q.a1_2.Default, ScrollByOffsetBlock(scrollAmount, null, 2, false))
                }
            }
            2 -> ChannelLoader.loadGroup(source, group.index)
            else -> ChannelLoader.loadGroup(source, group.id)
        }
    }
}
