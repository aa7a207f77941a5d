package app.vpn

/** What a decoder or parser error says of the media: it is damaged, or this device can't decode it. */
enum class MediaFault { DAMAGED, UNSUPPORTED }
