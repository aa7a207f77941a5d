package app.boot

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The application context and the thread that writes the close markers ("etv_cierre_memoria"). */
object AppContextHolder {
    @JvmField
    @Volatile
    var context: Context? = null

    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor(ShutdownThreadFactory(0))
}
