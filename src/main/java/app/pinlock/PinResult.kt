package app.pinlock

/** Result of a PIN attempt: [Success], [Incorrect] (attempts left) or [Waiting] (seconds left). */
interface PinResult {
    object Success : PinResult
}
