package app.ui4;

import app.classification.CoverMarks;

/**
 * Replays BrandUi.MarkedPoster. $count holds the w0.m_2 and $offset holds the CoverMarks, passed
 * fifth and sixth as the constructor received them.
 */
public final class ChipLambda implements o8.e_2 {

    public final /* synthetic */ String $text;

    public final /* synthetic */ String $iconRes;

    public final /* synthetic */ String $status;

    public final /* synthetic */ int $imageVector;

    public final /* synthetic */ w0.m_2 $count;

    public final /* synthetic */ CoverMarks $offset;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    public ChipLambda(String s, String s1, String s2, int i, w0.m_2 modifier, CoverMarks coverMarks, int j, int k) {
        this.$text = s;
        this.$iconRes = s1;
        this.$status = s2;
        this.$imageVector = i;
        this.$count = modifier;
        this.$offset = coverMarks;
        this.$changed = j;
        this.$$default = k;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        final k0.m_2 composer = (k0.m_2) obj;
        ((Number) obj2).intValue();
        // Bit 0 is forced on. For example, $changed 0 becomes 1.
        final int changedFlags = k0.b_2.r(this.$changed | 1);

        BrandUi.MarkedPoster(this.$text, this.$iconRes, this.$status, this.$imageVector,
                this.$count, this.$offset, composer,
                changedFlags, this.$$default);
        return c8.z_2.a;

    }

}
