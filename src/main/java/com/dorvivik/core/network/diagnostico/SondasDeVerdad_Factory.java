/*
 * Supplies SondasDeVerdad objects, each built around a LecturasDelAparato that is fetched from the
 * stored provider when get() runs. newInstance() is the plain constructor call and needs no
 * provider.
 */
package com.dorvivik.core.network.diagnostico;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SondasDeVerdad_Factory implements Factory<SondasDeVerdad> {
  private final Provider<LecturasDelAparato> lecturasProvider;

  private SondasDeVerdad_Factory(Provider<LecturasDelAparato> lecturasProvider) {
    this.lecturasProvider = lecturasProvider;
  }

  @Override
  public SondasDeVerdad get() {
    // A new SondasDeVerdad is created on every call. The singleton scope noted on the class is
    // applied wherever this factory's results are cached.
    return newInstance(lecturasProvider.get());
  }

  public static SondasDeVerdad_Factory create(Provider<LecturasDelAparato> lecturasProvider) {
    return new SondasDeVerdad_Factory(lecturasProvider);
  }

  public static SondasDeVerdad newInstance(LecturasDelAparato lecturas) {
    return new SondasDeVerdad(lecturas);
  }
}
