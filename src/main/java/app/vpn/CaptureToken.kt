package app.vpn

/** What the channel registry keeps for one channel: its pending entries and whether libVLC rescues it. */
class CaptureToken {
    val pending = LinkedHashSet<String>()
    var preferVlc = false
}
