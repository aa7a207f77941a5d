package app.home.state

/** Un programa que empezó hace poco en un canal en directo, con su avance (0..1). */
data class JustStartedItem(
    val streamId: Int,
    val channelName: String?,
    val channelIcon: String?,
    val title: String,
    val category: String?,
    val minutesAgo: Int,
    val progress: Float,
    val start: Long,
    val end: Long,
)
