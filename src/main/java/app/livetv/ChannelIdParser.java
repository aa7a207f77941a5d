package app.livetv;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ChannelIdParser {
    public static final ChannelIdParser INSTANCE = new ChannelIdParser();

    // Parses a comma separated id list, keeps positive ids and limits the result to 20 entries.
    public static List parseChannelIds(String raw) {
        // A null raw value is split as an empty string instead of throwing.
        Iterable parts = StringsKt.split(raw == null ? "" : raw, new String[]{","}, false, 0);
        ArrayList converted = new ArrayList<>();
        for (String part : (Iterable<String>) parts) {
            Integer parsed = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) part).toString());
            // Parts that toIntOrNull cannot turn into an Integer are dropped silently.
            if (parsed != null) {
                converted.add(parsed);
            }
        }
        ArrayList collection = new ArrayList<>();
        int size = converted.size();
        int index = 0;
        while (index < size) {
            Object item = converted.get(index);
            index++;
            // Zero and negative ids are removed here, so "3,0,-4" leaves only 3.
            if (((Number) item).intValue() > 0) {
                collection.add(item);
            }
        }
        return CollectionsKt.take(CollectionsKt.distinct(collection), 20);
    }
}
