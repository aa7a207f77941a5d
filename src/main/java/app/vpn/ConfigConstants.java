/*
 * Holds constant string prefix collections, one list and two sets, together with the default
 * PlayerEngine, VLC. All of them are assigned once when the class loads.
 */
package app.vpn;

import java.util.List;
import java.util.Set;

public abstract class ConfigConstants {
    public static final Set<String> firstPrefixes;
    public static final List<String> mainPrefixes;
    public static final Set<String> secondaryPrefixes;
    public static final PlayerEngine defaultSource = PlayerEngine.VLC;

    static {
        mainPrefixes = kotlin.collections.CollectionsKt.listOf("AFTMA");
        firstPrefixes = kotlin.collections.SetsKt.setOf(new String[]{"AFTKRT", "AFTKM", "AFTKA"});
        secondaryPrefixes = kotlin.collections.SetsKt.setOf("AFTMA475B1");
    }
}
