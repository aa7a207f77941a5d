/*
 * Lazily produces one of three values, chosen by kind. Kind 0 gives whether SessionState.currentId
 * now differs from arg. Kind 1 builds a q5.a_2 from the owner ImageCacheManager's context, with
 * arg as its size. Any other kind fetches notices from the owner AvisosRepository for arg.
 */
package app.boot;

import com.dorvivik.app.ImageCacheManager;
import com.dorvivik.core.network.panel.avisos.AvisosRepository;

import state.SessionState;

public final class ValueSupplier implements o8.a_2 {
    public final long arg;
    public final int kind;
    public final Object owner;

    public ValueSupplier(Object owner, long arg, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                d9.f1_2 flow = SessionState.flow;
                return SessionState.currentId != this.arg;
            case 1:
                ImageCacheManager imageCacheManager = (ImageCacheManager) this.owner;
                long size = this.arg;
                q5.a_2 builder = new q5.a_2(imageCacheManager.appContext);
                // The long is narrowed to int before the sign check, and a negative result throws
                // IllegalArgumentException before the builder is configured.
                int maxSize = (int) size;
                if (maxSize >= 0) {
                    builder.b = 0.0d;
                    builder.c = maxSize;
                    return builder.a();
                }
                throw new IllegalArgumentException("size must be >= 0.");
            default:
                return AvisosRepository.fetchNotices((AvisosRepository) this.owner, this.arg);
        }
    }
}
