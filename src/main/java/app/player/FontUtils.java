/*
 * Picks a font file name from a list of available names, and escapes text for HTML.
 */
package app.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class FontUtils {
    public static final List<String> fontNames = Arrays.asList("Roboto-Regular.ttf", "NotoSans-Regular.ttf", "DroidSans.ttf");
    public static final AtomicBoolean loaded = new AtomicBoolean(false);

    // Prefers a known font, otherwise falls back to a .ttf file from the list.
    public static String pickFont(List<String> list) {
        // The loop walks fontNames in its own order and stops at the first name the list contains,
        // so the order of the list does not affect the preference.
        Object last;
        Iterator it = fontNames.iterator();
        while (true) {
            if (!it.hasNext()) {
                last = null;
                break;
            }
            last = it.next();
            if (list.contains((String) last)) {
                break;
            }
        }
        String str = (String) last;
        if (str != null) {
            return str;
        }
        // The fallback keeps list order and matches .ttf without regard to case, e.g. ["a.otf",
        // "B.TTF"] yields "B.TTF"; with no match, or an empty list, the result is null.
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            if (StringsKt.endsWith((String) obj, ".ttf", true)) {
                arrayList.add(obj);
            }
        }
        return (String) CollectionsKt.firstOrNull(arrayList);
    }

    /**
     * Example: "a<b&c" becomes "a&lt;b&amp;c".
     */
    public static String escapeHtml(String str) {
        // & is replaced first. Otherwise the & in the inserted &lt; and &gt; would itself become
        // &amp;.
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(str, "&", "&amp;", false), "<", "&lt;", false), ">", "&gt;", false);
    }
}
