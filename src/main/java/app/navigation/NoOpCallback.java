package app.navigation;

import o8.j_2;

/**
 * Declares no members of its own.
 */
public final class NoOpCallback implements j_2 {
}
