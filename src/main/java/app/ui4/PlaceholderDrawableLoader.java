package app.ui4;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import kotlin.coroutines.Continuation;

public final class PlaceholderDrawableLoader implements k5.i_2 {
    public final m5.n_2 source;

    public PlaceholderDrawableLoader(m5.n_2 source) {
        this.source = source;
    }

    /**
     * Closes source.a and discards any failure, then always returns a transparent ColorDrawable
     * with false.
     */
    @Override
    public final Object a(Continuation continuation) {
        m5.n_2 source = this.source;
        try {
            source.a.close();
        } catch (Throwable throwable) {
            t4.a_2.s(throwable);
        }
        return new k5.g(new ColorDrawable(Color.TRANSPARENT), false);
    }
}
