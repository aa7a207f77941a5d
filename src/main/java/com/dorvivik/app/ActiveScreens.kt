package com.dorvivik.app

/** How many MainActivity instances are alive; changed under [lock]. */
object ActiveScreens {
    @JvmField
    val lock = Any()

    @JvmField
    @Volatile
    var count = 0
}
