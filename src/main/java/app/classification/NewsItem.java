/*
 * Records movie and series counts with a creation time in milliseconds, compared by value.
 */
package app.classification;

public final class NewsItem {
    public final int movieCount;
    public final int seriesCount;
    public final long createdAtMs;

    /**
     * In the constructor the time sits between the two counts, unlike the field order.
     */
    public NewsItem(int movieCount, long createdAtMs, int seriesCount) {
        this.movieCount = movieCount;
        this.seriesCount = seriesCount;
        this.createdAtMs = createdAtMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NewsItem)) {
            return false;
        }
        NewsItem newsItem = (NewsItem) obj;
        if (this.movieCount != newsItem.movieCount) {
            return false;
        }
        if (this.seriesCount != newsItem.seriesCount) {
            return false;
        }
        return this.createdAtMs == newsItem.createdAtMs;
    }

    public final int hashCode() {
        // movieCount 2, seriesCount 3 and createdAtMs 10 give (2 * 31 + 3) * 31 + 10 = 2025.
        return Long.hashCode(this.createdAtMs) + ((Integer.hashCode(this.movieCount) * 31 + Integer.hashCode(this.seriesCount)) * 31);
    }

    public final String toString() {
        return "Novedad(peliculas=" + this.movieCount + ", series=" + this.seriesCount + ", creadaMs=" + this.createdAtMs + ")";
    }
}
