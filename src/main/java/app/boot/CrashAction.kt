package app.boot

/** What the crash handler does after a crash: relaunch, relaunch in safe mode, or nothing. */
enum class CrashAction { RELANZAR, MODO_SEGURO, NADA }
