package app.channels

/** A channel as the live-TV flows read it: the name of its source and its id. */
class ChannelDetails(val sourceName: String, val id: Int)
