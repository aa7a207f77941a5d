/*
 * Defers building one of two upstream clients until invoke runs. It hands the held
 * UpstreamRepository to the UpstreamRepository static initializer chosen by the selector.
 */
package com.dorvivik.core.network;

import o8.a_2;

// switching_field picks which upstream client gets built.
public final class UpstreamRepositorySupplier implements a_2 {
    public final int switching_field;
    public final UpstreamRepository repository;

    @Override // o8.a_2
    public final Object invoke() {
        switch (this.switching_field) {
            case 0:
                return UpstreamRepository.initClienteDelProveedor(this.repository);
            // Any selector other than 0 calls initClienteDeLaGuia.
            default:
                return UpstreamRepository.initClienteDeLaGuia(this.repository);
        }
    }

    /**
     * The repository comes first and the selector second, the reverse of the field order.
     */
    public UpstreamRepositorySupplier(UpstreamRepository upstreamRepository, int i) {
        this.switching_field = i;
        this.repository = upstreamRepository;
    }
}
