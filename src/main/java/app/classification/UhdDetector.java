package app.classification;

public abstract class UhdDetector {
    public static final x8.l_2 uhdPattern;

    static {
        x8.m_2[] optionValues = x8.m_2.$VALUES;
        // The lookarounds reject a letter or digit on either side, so a standalone 4K matches but
        // 4KB does not.
        uhdPattern = new x8.l_2("(?<![\\p{L}\\p{N}])(4K|UHD)(?![\\p{L}\\p{N}])", 0);
    }

    public static boolean isUhd(String text) {
        if (text == null || x8.n_2.U(text)) {
            // Null input returns false before the pattern runs.
            return false;
        }
        return uhdPattern.a(text);
    }
}
