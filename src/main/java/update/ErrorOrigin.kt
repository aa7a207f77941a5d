package update

/** Where a download error came from; nothing sets one yet, so it has no entries. */
enum class ErrorOrigin
