/*
 * Supplies UpdateDownloader objects from the application Context and a SalidaDeActualizaciones.
 * The downloader produced here is the kind of object that DownloaderCall wraps to run its four
 * queries. Its second dependency is shared in type with UpdateRepository.
 */
package com.dorvivik.core.network.update;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class UpdateDownloader_Factory implements Factory<UpdateDownloader> {
  private final Provider<Context> contextProvider;

  private final Provider<SalidaDeActualizaciones> salidaProvider;

  private UpdateDownloader_Factory(Provider<Context> contextProvider,
      Provider<SalidaDeActualizaciones> salidaProvider) {
    this.contextProvider = contextProvider;
    this.salidaProvider = salidaProvider;
  }

  @Override
  public UpdateDownloader get() {
    // The Context is fetched first and the salida second, matching the constructor. A provider
    // failure aborts the call before any downloader exists.
    return newInstance(contextProvider.get(), salidaProvider.get());
  }

  public static UpdateDownloader_Factory create(Provider<Context> contextProvider,
      Provider<SalidaDeActualizaciones> salidaProvider) {
    return new UpdateDownloader_Factory(contextProvider, salidaProvider);
  }

  public static UpdateDownloader newInstance(Context context, SalidaDeActualizaciones salida) {
    return new UpdateDownloader(context, salida);
  }
}
