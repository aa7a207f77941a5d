package app.flow

/** The profile that [ParentalPinStore] falls back to once the active profile is cleared. */
enum class AppDispatcher { MAIN }
