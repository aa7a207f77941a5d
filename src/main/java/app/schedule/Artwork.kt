package app.schedule

import app.home.state.HomeTitleItem

/** The home's art for a title: the backdrop drawn behind the cover and the today cards. */
object Artwork {
    /** Height (dp) of the cover's title area: a logo (at most 44) or two lines of the 30 sp title. */
    const val TITLE_AREA_HEIGHT = 64

    /** The title's backdrop, else its poster; null when it has neither. */
    fun backdropUrl(item: HomeTitleItem): String? = item.background ?: item.artwork
}
