package com.dorvivik.core.network.cargador;

import java.io.File;
import java.io.FileFilter;

/** Filtro de ficheros de índices guardados, delega en IndicesGuardados. */
public final class GuardadosFileFilter implements FileFilter {
    /**
     * No null or existence check happens here before delegating.
     */
    @Override
    public final boolean accept(File pathname) {
        return IndicesGuardados.esFicheroIndice(pathname);
    }
}
