/*
 * Supplies Diagnostico instances built from four dependencies: a SondasDeVerdad, a
 * DiagnosticoAlPanel, a FirstRunFlag and a BooleanControl. create() stores one provider for each
 * of them. get() pulls one value from every provider and passes them to newInstance(), which
 * invokes the constructor in the same argument order.
 */
package com.dorvivik.core.network.diagnostico;

import app.diagnostics.FirstRunFlag;
import app.vpn.BooleanControl;

import com.dorvivik.core.network.panel.diagnostico.DiagnosticoAlPanel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Singleton scope is only recorded here. get() itself still constructs a new Diagnostico each
 * time, so reuse depends on the result being cached outside this class.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class Diagnostico_Factory implements Factory<Diagnostico> {
  private final Provider<SondasDeVerdad> sondasProvider;

  private final Provider<DiagnosticoAlPanel> alPanelProvider;

  private final Provider<FirstRunFlag> primerProvider;

  private final Provider<BooleanControl> reproduccionProvider;

  private Diagnostico_Factory(Provider<SondasDeVerdad> sondasProvider,
      Provider<DiagnosticoAlPanel> alPanelProvider, Provider<FirstRunFlag> primerProvider,
      Provider<BooleanControl> reproduccionProvider) {
    this.sondasProvider = sondasProvider;
    this.alPanelProvider = alPanelProvider;
    this.primerProvider = primerProvider;
    this.reproduccionProvider = reproduccionProvider;
  }

  @Override
  public Diagnostico get() {
    // Providers are asked left to right. If any of them throws, the later ones are not called and
    // no Diagnostico is built.
    return newInstance(sondasProvider.get(), alPanelProvider.get(), primerProvider.get(), reproduccionProvider.get());
  }

  public static Diagnostico_Factory create(Provider<SondasDeVerdad> sondasProvider,
      Provider<DiagnosticoAlPanel> alPanelProvider, Provider<FirstRunFlag> primerProvider,
      Provider<BooleanControl> reproduccionProvider) {
    return new Diagnostico_Factory(sondasProvider, alPanelProvider, primerProvider, reproduccionProvider);
  }

  public static Diagnostico newInstance(SondasDeVerdad sondas, DiagnosticoAlPanel alPanel,
      FirstRunFlag primer, BooleanControl reproduccion) {
    return new Diagnostico(sondas, alPanel, primer, reproduccion);
  }
}
