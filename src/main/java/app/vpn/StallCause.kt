package app.vpn

/** What repeated stalls point at: the device, the network, or neither clearly. */
enum class StallCause { DEVICE, NETWORK, UNCLEAR }
