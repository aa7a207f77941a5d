/*
 * Coil decoder that never reads the image data: it closes the fetched source and yields a
 * transparent placeholder. The continuation is never used, so decode returns its result at once
 * without suspending.
 */
package app.ui4;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import kotlin.coroutines.Continuation;

public final class PlaceholderDrawableLoader implements coil.decode.Decoder {
    public final coil.fetch.SourceResult source;

    public PlaceholderDrawableLoader(coil.fetch.SourceResult source) {
        this.source = source;
    }

    /**
     * Closes the source's image and discards any failure, then always returns a transparent ColorDrawable
     * with false.
     */
    @Override
    public final Object decode(Continuation continuation) {
        coil.fetch.SourceResult source = this.source;
        try {
            // The source is closed even though it is never read. A throw from close is caught, so
            // the placeholder still comes back.
            source.getSource().close();
        } catch (Throwable throwable) {
            kotlin.ResultKt.createFailure(throwable);
        }
        return new coil.decode.DecodeResult(new ColorDrawable(Color.TRANSPARENT), false);
    }
}
