/*
 * Supplies EtvNetworkHealthDetector objects wired to a NetworkHealthReporter and a
 * ComprobacionDelTunel. The two providers are held from create() onward. get() resolves the
 * reporter first, then the check, and hands both to newInstance(), which passes them to the
 * constructor in that order.
 */
package com.dorvivik.core.network.health;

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
public final class EtvNetworkHealthDetector_Factory implements Factory<EtvNetworkHealthDetector> {
  private final Provider<NetworkHealthReporter> reporterProvider;

  private final Provider<ComprobacionDelTunel> comprobacionProvider;

  private EtvNetworkHealthDetector_Factory(Provider<NetworkHealthReporter> reporterProvider,
      Provider<ComprobacionDelTunel> comprobacionProvider) {
    this.reporterProvider = reporterProvider;
    this.comprobacionProvider = comprobacionProvider;
  }

  @Override
  public EtvNetworkHealthDetector get() {
    // Singleton scope is only metadata on this class, so each call here still builds a new
    // detector.
    return newInstance(reporterProvider.get(), comprobacionProvider.get());
  }

  public static EtvNetworkHealthDetector_Factory create(
      Provider<NetworkHealthReporter> reporterProvider,
      Provider<ComprobacionDelTunel> comprobacionProvider) {
    return new EtvNetworkHealthDetector_Factory(reporterProvider, comprobacionProvider);
  }

  // Public and static so the same construction can be done with a reporter and check already at
  // hand, without going through providers.
  public static EtvNetworkHealthDetector newInstance(NetworkHealthReporter reporter,
      ComprobacionDelTunel comprobacion) {
    return new EtvNetworkHealthDetector(reporter, comprobacion);
  }
}
