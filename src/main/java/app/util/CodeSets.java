/*
 * Holds a constant set of six integer codes, built once at class initialization.
 */
package app.util;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class CodeSets {
    public static final Set<Integer> codes = SetsKt.setOf(new Integer[]{4, 23, 66, 160, 96, 111});
}
