package accountwipe

/** The stores that AccountDataCleaner wipes at an account change, in the order it wipes them. */
object WipePlan {
    val STEPS = listOf(
        "catalog_cache.db",
        "watch_history",
        "continue_list",
        "watch_time_prefs",
        "vpn_pool",
        "vpn_config.conf",
        "panel_health",
    )
}
