/*
 * Holds an ObjetivoDeAviso, an o8.a_2 callback, a flag word and a selector. On invoke it passes
 * the first three to AvisosUiKt.MostrarObjetivo, with the first argument as a k0.m_2. The second
 * invoke argument is never read or cast, and all three switch branches make the same call.
 */
package app.ui4;

import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso;

public final class NoticeTargetLambda implements o8.e_2 {

    public final /* synthetic */ int $variant;

    public final /* synthetic */ ObjetivoDeAviso $this_MostrarObjetivo;

    public final /* synthetic */ o8.a_2 $onDismiss;

    public final /* synthetic */ int $$changed;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.$variant;
        k0.m_2 composer = (k0.m_2) obj;
        switch (variant) {
            case 0: {
                // Sets the low bit before k0.b_2.r, so a stored 2 becomes 3.
                int changedFlags = k0.b_2.r(this.$$changed | 1);

                AvisosUiKt.MostrarObjetivo(this.$this_MostrarObjetivo, this.$onDismiss,
                        composer,
                        changedFlags);
                break;
            }
            case 1: {
                int changedFlags = k0.b_2.r(this.$$changed | 1);

                AvisosUiKt.MostrarObjetivo(this.$this_MostrarObjetivo, this.$onDismiss,
                        composer,
                        changedFlags);
                break;
            }
            default: {
                int changedFlags = k0.b_2.r(this.$$changed | 1);

                AvisosUiKt.MostrarObjetivo(this.$this_MostrarObjetivo, this.$onDismiss,
                        composer,
                        changedFlags);
                break;
            }
        }
        return c8.z_2.a;

    }

    /**
     * The constructor takes the flag word third and the selector last; mixing them up would feed
     * the selector into the flags.
     */
    public NoticeTargetLambda(ObjetivoDeAviso objetivodeaviso, o8.a_2 function0, int i, int j) {
        this.$variant = j;
        this.$this_MostrarObjetivo = objetivodeaviso;
        this.$onDismiss = function0;
        this.$$changed = i;
    }

}
