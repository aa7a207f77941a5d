package app.ui4;

import app.classification.CoverMarks;

/**
 * Replays BrandUi.BrandItem. $count holds the androidx.compose.ui.Modifier and $offset holds the CoverMarks, passed
 * fifth and sixth as the constructor received them.
 */
public final class ChipLambda implements kotlin.jvm.functions.Function2 {

    public final /* synthetic */ String $text;

    public final /* synthetic */ String $iconRes;

    public final /* synthetic */ String $status;

    public final /* synthetic */ int $imageVector;

    public final /* synthetic */ androidx.compose.ui.Modifier $count;

    public final /* synthetic */ CoverMarks $offset;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    public ChipLambda(String s, String s1, String s2, int i, androidx.compose.ui.Modifier modifier, CoverMarks coverMarks, int j, int k) {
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
        final androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // Bit 0 is forced on. For example, $changed 0 becomes 1.
        final int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1);

        BrandUi.BrandItem(this.$text, this.$iconRes, this.$status, this.$imageVector,
                this.$count, this.$offset, composer,
                changedFlags, this.$$default);
        return kotlin.Unit.INSTANCE;

    }

}
