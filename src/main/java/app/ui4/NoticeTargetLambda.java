package app.ui4;

import com.dorvivik.core.network.panel.avisos.ObjetivoDeAviso;

/**
 * Replays AvisosUiKt.MostrarObjetivo for one ObjetivoDeAviso and its dismiss callback. obj2 is
 * never read.
 */
public final class NoticeTargetLambda implements kotlin.jvm.functions.Function2 {

    public final /* synthetic */ int $variant;

    public final /* synthetic */ ObjetivoDeAviso $this_MostrarObjetivo;

    public final /* synthetic */ kotlin.jvm.functions.Function0 $onDismiss;

    public final /* synthetic */ int $$changed;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.$variant;
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        // All three branches make the same call with bit 0 of $$changed set. The constructor's
        // last argument, $variant, therefore has no effect on the output.
        switch (variant) {
            case 0: {
                int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);

                AvisosUiKt.MostrarObjetivo(this.$this_MostrarObjetivo, this.$onDismiss,
                        composer,
                        changedFlags);
                break;
            }
            case 1: {
                int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);

                AvisosUiKt.MostrarObjetivo(this.$this_MostrarObjetivo, this.$onDismiss,
                        composer,
                        changedFlags);
                break;
            }
            default: {
                int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);

                AvisosUiKt.MostrarObjetivo(this.$this_MostrarObjetivo, this.$onDismiss,
                        composer,
                        changedFlags);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;

    }

    public NoticeTargetLambda(ObjetivoDeAviso objetivodeaviso, kotlin.jvm.functions.Function0 function0, int i, int j) {
        this.$variant = j;
        this.$this_MostrarObjetivo = objetivodeaviso;
        this.$onDismiss = function0;
        this.$$changed = i;
    }

}
