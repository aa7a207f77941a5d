/*
 * Immutable pairing of an int score with the set of MatchField values it came from. equals needs
 * both to match, and both equals and hashCode require a non-null fields set.
 */
package app.search;

import java.util.Set;
import search.MatchField;

public final class ScoreResult {
    public final int score;
    public final Set<MatchField> fields;

    public ScoreResult(int score, Set<MatchField> fields) {
        this.score = score;
        this.fields = fields;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ScoreResult) {
                ScoreResult scoreResult = (ScoreResult) obj;
                if (this.score == scoreResult.score && this.fields.equals(scoreResult.fields)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // For example, score 2 with an empty set, whose hash is 0, gives 62.
        return this.fields.hashCode() + (Integer.hashCode(this.score) * 31);
    }

    public final String toString() {
        return "ScoreResult(score=" + this.score + ", fields=" + this.fields + ")";
    }
}
