package app.home.components

import app.home.state.HomeTitleItem

/** A card of the home's "para hoy" row: the title, its kicker and a caption. */
data class TodayPick(val item: HomeTitleItem, val kicker: String, val caption: String)

/**
 * A live card of the home (a channel, or a programme that started a while ago): the channel's name
 * and logo, a badge under the name, what is on now and next, a status line and the programme's
 * progress (0..1), null when unknown.
 */
data class ChannelCard(
    val name: String,
    val logoUrl: String?,
    val badge: String?,
    val nowTitle: String?,
    val status: String?,
    val progress: Float?,
    val nextTitle: String?,
)
