package app.livetv

/** The column of the channel list that has the focus. */
enum class ListZone { CATEGORIAS, CANALES }
