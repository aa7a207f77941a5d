/*
 * Tells whether a text contains 4K or UHD as a standalone token. Null or blank text gives false.
 */
package app.classification;

public abstract class UhdDetector {
    public static final kotlin.text.Regex uhdPattern;

    static {
        // Matching is case-sensitive, and the lookarounds reject adjacent letters or digits. As a
        // result, "4KB" and "uhd" do not match, while "Film 4K" does.
        uhdPattern = new kotlin.text.Regex("(?<![\\p{L}\\p{N}])(4K|UHD)(?![\\p{L}\\p{N}])");
    }

    public static boolean isUhd(String text) {
        if (text == null || kotlin.text.StringsKt.isBlank(text)) {
            return false;
        }
        return uhdPattern.containsMatchIn(text);
    }
}
