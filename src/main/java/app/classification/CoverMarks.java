/*
 * Holds the marks for one cover, compared by value: a MarkColor, two booleans and a float
 * progress.
 */
package app.classification;

public final class CoverMarks {
    public final boolean isNew;
    public final boolean isWatched;
    public final MarkColor heart;
    public final float progress;

    public CoverMarks(MarkColor heart, boolean isNew, boolean isWatched, float progress) {
        this.heart = heart;
        this.isNew = isNew;
        this.isWatched = isWatched;
        this.progress = progress;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CoverMarks)) {
            return false;
        }
        CoverMarks coverMarks = (CoverMarks) obj;
        // heart is compared with ==. progress is compared with Float.compare, under which NaN
        // equals NaN but 0.0f and -0.0f differ.
        return this.heart == coverMarks.heart && this.isNew == coverMarks.isNew && this.isWatched == coverMarks.isWatched && Float.compare(this.progress, coverMarks.progress) == 0;
    }

    public final int hashCode() {
        // Folds heart, isNew, isWatched and progress in that order, multiplying by 31 between
        // steps. heart must be non-null here because its hashCode is called.
        return Float.hashCode(this.progress) + ((((this.heart.hashCode() * 31) + Boolean.hashCode(this.isNew)) * 31 + Boolean.hashCode(this.isWatched)) * 31);
    }

    public final String toString() {
        return "MarcasDeUnaCaratula(corazon=" + this.heart + ", nuevos=" + this.isNew + ", visto=" + this.isWatched + ", progreso=" + this.progress + ")";
    }
}
