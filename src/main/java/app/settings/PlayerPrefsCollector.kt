/*
 * Packs its four arguments into one list in parameter order, so callers read them back by
 * position.
 */
package app.settings

class PlayerPrefsCollector : suspend (Long, Int, String, Boolean) -> List<Any?> {
    override suspend operator fun invoke(lastContentItem: Long, items: Int, label: String, canScrollForward: Boolean): List<Any?> = listOf(lastContentItem, items, label, canScrollForward)
}
