package app.vpn

/** How the picture fits the screen: whole, or filling it. */
enum class ImageMode { AJUSTADO, LLENAR }
