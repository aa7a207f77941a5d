package activation

import androidx.compose.ui.input.key.KeyEvent

/**
 * Variant picks which key-code set and which check on the event lead to running the action. The
 * return value reports whether the event was consumed.
 */
class KeyActionHandler(
    val variant: Int,
    val action: () -> Any
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Key codes and the checks below read the platform event, not the Compose wrapper.
        val event = keyEvent.nativeKeyEvent
        // Variants with no branch of their own fall to else. That branch compares the check
        // against 1 rather than 2 and tests a different key set.
        return when (variant) {
            0 -> {
                if (d8.h0_2.x(event) == 2 && (n1.a_2.a(
                        android.support.v4.media.session.c_2.i(event.keyCode),
                        n1.a_2.s
                    ) || n1.a_2.a(
                        android.support.v4.media.session.c_2.i(event.keyCode),
                        n1.a_2.f
                    ) || n1.a_2.a(
                        android.support.v4.media.session.c_2.i(event.keyCode),
                        n1.a_2.G
                    ))
                ) {
                    action()
                    true
                } else {
                    false
                }
            }

            1 -> {
                if (d8.h0_2.x(event) == 2 && n1.a_2.a(
                        android.support.v4.media.session.c_2.i(event.keyCode),
                        n1.a_2.c
                    )
                ) {
                    action()
                    true
                } else {
                    false
                }
            }

            2 -> {
                if (d8.h0_2.x(event) == 2 && n1.a_2.a(
                        android.support.v4.media.session.c_2.i(event.keyCode),
                        n1.a_2.c
                    )
                ) {
                    action()
                    true
                } else {
                    false
                }
            }

            3 -> {
                if (d8.h0_2.x(event) == 2) {
                    val key = android.support.v4.media.session.c_2.i(event.keyCode)
                    if (n1.a_2.a(key, n1.a_2.b) || n1.a_2.a(
                            key,
                            n1.a_2.c
                        ) || n1.a_2.a(key, n1.a_2.d) || n1.a_2.a(
                            key,
                            n1.a_2.e
                        )
                    ) {
                        // These keys are consumed without triggering the action
                        true
                    } else if (n1.a_2.a(key, n1.a_2.f) || n1.a_2.a(
                            key,
                            n1.a_2.s
                        ) || n1.a_2.a(key, n1.a_2.G)
                    ) {
                        // A repeat count above zero is an auto-repeat of a held key. The action
                        // fires once per press, yet every repeat is still consumed.
                        if (event.repeatCount == 0) {
                            action()
                        }
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }

            4 -> {
                // The action runs only after both checks pass, since && short-circuits. Its result
                // becomes the return value, so for this variant the action must return a Boolean
                // (anything else fails the cast) and can leave the event unconsumed by returning
                // false.
                d8.h0_2.x(event) == 2 && n1.a_2.a(
                    android.support.v4.media.session.c_2.i(event.keyCode),
                    n1.a_2.e
                ) && (action() as Boolean)
            }

            5 -> {
                if (d8.h0_2.x(event) == 2 && n1.a_2.a(
                        android.support.v4.media.session.c_2.i(event.keyCode),
                        n1.a_2.b
                    )
                ) {
                    action()
                    true
                } else {
                    false
                }
            }

            6 -> {
                if (d8.h0_2.x(event) == 2 && n1.a_2.a(
                        android.support.v4.media.session.c_2.i(event.keyCode),
                        n1.a_2.e
                    )
                ) {
                    action()
                    true
                } else {
                    false
                }
            }

            else -> {
                if (d8.h0_2.x(event) == 1) {
                    val key = android.support.v4.media.session.c_2.i(event.keyCode)
                    if (n1.a_2.a(key, n1.a_2.f) || n1.a_2.a(
                            key,
                            n1.a_2.s
                        ) || n1.a_2.a(key, n1.a_2.a)
                    ) {
                        action()
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        }
    }
}
