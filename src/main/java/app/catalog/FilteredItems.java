package app.catalog;

import app.classification.Section;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class FilteredItems {
    public static final PageCacheFile SERIALIZER = PageCacheFile.INSTANCE;
    /**
     * Built once when the class loads, joining Section.entries with "," as the separator.
     */
    public static final String joinedIds = kotlin.collections.CollectionsKt.joinToString(Section.getEntries(), ",", "", "", -1, "...", s -> ((Section) s).name());
    public final long ownerId;
    public final long version;
    public final List<PageEntry> items;

    public FilteredItems(long j, long j2, List list) {
        this.ownerId = j;
        this.version = j2;
        this.items = list;
    }

    /**
     * Drops the entries whose page id is in {@code ids}, appends {@code weekEntries}
     * and returns a sorted copy with the given version.
     */
    public final FilteredItems withoutItems(List ids, ArrayList weekEntries, long newVersion) {
        // Set lookup keeps the filter pass linear in the number of items.
        HashSet removedIds = new HashSet(ids);
        List<PageEntry> list = this.items;
        // Sized for both lists so the kept entries and the appended week entries fit without
        // regrowth.
        int n = list.size() + weekEntries.size();

        ArrayList kept = new ArrayList<>(n);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object entry = iterator.next();
            if (!(removedIds.contains(((PageEntry) entry).getPage().getId()))) {
                kept.add(entry);
            }
        }
        kept.addAll(weekEntries);
        // A list of zero or one entries is already in order, so sorting is skipped. Kind 5
        // compares page ids.
        if (kept.size() > 1) {
            java.util.Collections.sort(kept, new SortComparator(5));
        }
        // ownerId carries over and only the version changes. this.items is only read, never
        // modified.
        return new FilteredItems(this.ownerId, newVersion, kept);
    }
}
