/*
 * Wraps a FuenteDeTmdb and a selector so that one of two of its static helpers can be run later as
 * a Producer.
 */
package com.dorvivik.core.network.tmdb;

public final /* synthetic */ class TmdbSourceCall implements functions.Producer {
    public final /* synthetic */ int selector;
    public final /* synthetic */ FuenteDeTmdb source;

    public /* synthetic */ TmdbSourceCall(FuenteDeTmdb fuenteDeTmdb, int selector) {
        this.selector = selector;
        this.source = fuenteDeTmdb;
    }

    @Override
    public final Object invoke() {
        // Selector 0 runs leerPrefs. Any other value, for example 1 or 5, falls to the default
        // branch and runs leerEstado.
        switch (this.selector) {
            case 0:
                return FuenteDeTmdb.leerPrefs(this.source);
            default:
                return FuenteDeTmdb.leerEstado(this.source);
        }
    }
}
