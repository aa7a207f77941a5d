/*
 * Stores seven values for PickerDialogKt.PickerRowLine plus a flag word and a selector, and on
 * invoke replays them with the first argument as a k0.m_2. Both switch branches are identical. The
 * second invoke argument is neither read nor cast, so it may be any object or null.
 */
package app.ui4;

import java.util.List;

public final class TitleLambda implements o8.e_2 {

    public final /* synthetic */ int $variant;

    public final /* synthetic */ boolean $selected;

    public final /* synthetic */ List $subtitle;

    public final /* synthetic */ o8.c_2 $onItemSelected;

    public final /* synthetic */ o8.a_2 $modifier;

    public final /* synthetic */ w0.m_2 $style;

    public final /* synthetic */ String $icon;

    public final /* synthetic */ String $title;

    public final /* synthetic */ int $$changed;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$variant) {
            case 0: {
                k0.m_2 composer = (k0.m_2) obj;
                // Low bit set: a stored 2 reaches k0.b_2.r as 3.
                int changedFlags = k0.b_2.r(this.$$changed | 1);

                PickerDialogKt.PickerRowLine(this.$selected, this.$subtitle, this.$onItemSelected, this.$modifier, this.$style, this.$icon, this.$title,
                        composer, changedFlags);
                break;
            }
            default: {
                k0.m_2 composer = (k0.m_2) obj;
                int changedFlags = k0.b_2.r(this.$$changed | 1);

                PickerDialogKt.PickerRowLine(this.$selected, this.$subtitle, this.$onItemSelected, this.$modifier, this.$style, this.$icon, this.$title,
                        composer, changedFlags);
                break;
            }
        }
        return c8.z_2.a;

    }

    /**
     * The flag word is the eighth parameter and the selector the ninth; $modifier receives the
     * o8.a_2 and $style the w0.m_2.
     */
    public TitleLambda(boolean flag, List list, o8.c_2 function1, o8.a_2 function0, w0.m_2 modifier, String s, String s1, int i, int j) {
        $variant = j;
        $selected = flag;
        $subtitle = list;
        $onItemSelected = function1;
        $modifier = function0;
        $style = modifier;
        $icon = s;
        $title = s1;
        $$changed = i;
    }

}
