package app.vpn;

import java.util.List;
import java.util.Set;

public abstract class ConfigConstants {
    public static final Set<String> firstPrefixes;
    public static final List<String> mainPrefixes;
    public static final Set<String> secondaryPrefixes;
    public static final PlayerEngine defaultSource = PlayerEngine.VLC;

    static {
        // Prefix collections are built once at class load and shared by all readers.
        mainPrefixes = v4.r_2.M("AFTMA");
        firstPrefixes = d8.l_2.o0(new String[]{"AFTKRT", "AFTKM", "AFTKA"});
        secondaryPrefixes = d8.h0_2.W("AFTMA475B1");
    }
}
