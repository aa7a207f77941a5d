package app.util;

import d8.l_2;

import java.util.Set;

/**
 * Six Integer codes; the Set is raw, so membership checks must pass boxed Integer values, since a
 * Long of the same number never matches.
 */
public abstract class CodeSets {
    public static final Set codes = l_2.o0(new Integer[]{4, 23, 66, 160, 96, 111});
}
