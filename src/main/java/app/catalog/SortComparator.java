/*
 * Compares catalog entries, page entries or map entries by a field chosen through kind, using
 * Kotlin's compareValues in every case. Descending orders pass the second object first, and
 * ascending orders pass the first object first. The caller must supply objects of the type the
 * chosen kind casts to, or compare throws ClassCastException. FilteredItems.withoutItems sorts
 * with kind 5.
 */
package app.catalog;

import app.searchhistory.AdultContentFilter;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Orderings for catalog entries, page entries and grouped lists, selected by {@code kind}.
 */
public final class SortComparator implements Comparator {
    /**
     * Any value above 8 takes the year ordering in the default branch.
     */
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Newest addedAt comes first. compareValues ranks null below any value, so a null
                // date would sort last. Kinds 1, 3 and 7 repeat this order.
                return kotlin.comparisons.ComparisonsKt.compareValues(((CatalogEntry) obj2).getAddedAt(),
                        ((CatalogEntry) obj).getAddedAt());
            case 1:
                return kotlin.comparisons.ComparisonsKt.compareValues(((CatalogEntry) obj2).getAddedAt(),
                        ((CatalogEntry) obj).getAddedAt());
            case 2:
                // Map entries with the longest list come first, so a list of size 5 sorts before
                // one of size 2.
                return kotlin.comparisons.ComparisonsKt.compareValues(
                        ((List) ((Map.Entry) obj2).getValue()).size(),
                        ((List) ((Map.Entry) obj).getValue()).size()
                );
            case 3:
                return kotlin.comparisons.ComparisonsKt.compareValues(((CatalogEntry) obj2).getAddedAt(),
                        ((CatalogEntry) obj).getAddedAt());
            case 4: {
                PageEntry pageEntryA = (PageEntry) obj;
                PageEntry pageEntryB = (PageEntry) obj2;
                // Kinds 4 and 5 both order page entries by ascending page id.
                return kotlin.comparisons.ComparisonsKt.compareValues(pageEntryA.getPage().getId(),
                        pageEntryB.getPage().getId());
            }
            case 5:
                return kotlin.comparisons.ComparisonsKt.compareValues(((PageEntry) obj).getPage().getId(),
                        ((PageEntry) obj2).getPage().getId());
            case 6: {
                // Compare normalized names, ignoring leading characters that are not letters or digits.
                String text = AdultContentFilter.INSTANCE.normalizeText(((CatalogEntry) obj).getName());
                int textLength = text.length();
                // A name with no letter or digit is compared as the empty string, so it sorts
                // before every other name. Normalized text "--abc" is compared as "abc".
                CharSequence startIndex1 = "";
                for (int j = 0; j < textLength; j++) {
                    if (Character.isLetterOrDigit(text.charAt(j))) {
                        startIndex1 = text.subSequence(j, text.length());
                        break;
                    }
                }

                String otherText = AdultContentFilter.INSTANCE.normalizeText(((CatalogEntry) obj2).getName());
                int otherLength = otherText.length();
                CharSequence startIndex2 = "";
                for (int j = 0; j < otherLength; j++) {
                    if (Character.isLetterOrDigit(otherText.charAt(j))) {
                        startIndex2 = otherText.subSequence(j, otherText.length());
                        break;
                    }
                }
                // The stripped strings are compared with String.compareTo, so the order is by
                // UTF-16 code unit and is case-sensitive.
                return kotlin.comparisons.ComparisonsKt.compareValues(startIndex1.toString(), startIndex2.toString());
            }
            case 7:
                return kotlin.comparisons.ComparisonsKt.compareValues(
                        ((CatalogEntry) obj2).getAddedAt(),
                        ((CatalogEntry) obj).getAddedAt()
                );
            case 8: {
                // Highest rating comes first, with a missing rating counted as -1.0. Ratings 7.5,
                // null and 3.0 sort as 7.5, 3.0, null.
                Double missing = -1.0;
                Double ratingB = ((CatalogEntry) obj2).getRating();
                Double ratingA = ((CatalogEntry) obj).getRating();
                return kotlin.comparisons.ComparisonsKt.compareValues(
                        ratingB == null ? missing : ratingB,
                        ratingA != null ? ratingA : missing
                );
            }
            default: {
                // Latest year comes first, with a missing year counted as 0, so undated entries
                // follow every positive year.
                Integer missing = 0;
                Integer yearB = ((CatalogEntry) obj2).getYear();
                Integer yearA = ((CatalogEntry) obj).getYear();
                return kotlin.comparisons.ComparisonsKt.compareValues(
                        yearB == null ? missing : yearB,
                        yearA != null ? yearA : missing
                );
            }
        }
    }
}
