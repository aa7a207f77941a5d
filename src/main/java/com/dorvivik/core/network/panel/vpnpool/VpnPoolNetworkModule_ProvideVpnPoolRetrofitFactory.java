/*
 * Produces the Retrofit for the VPN pool endpoints. get() fetches an OkHttpClient and then a Gson
 * from their providers, and passes both to VpnPoolNetworkModule.provideVpnPoolRetrofit through the
 * static helper. The providers are resolved on every get(), and the component applies the
 * Singleton scope named in the metadata.
 */
package com.dorvivik.core.network.panel.vpnpool;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class VpnPoolNetworkModule_ProvideVpnPoolRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private VpnPoolNetworkModule_ProvideVpnPoolRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    return provideVpnPoolRetrofit(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static VpnPoolNetworkModule_ProvideVpnPoolRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new VpnPoolNetworkModule_ProvideVpnPoolRetrofitFactory(okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideVpnPoolRetrofit(OkHttpClient okHttpClient, Gson gson) {
    // checkNotNullFromProvides rejects a null from the module, so the failure surfaces when this
    // binding is built.
    return Preconditions.checkNotNullFromProvides(VpnPoolNetworkModule.INSTANCE.provideVpnPoolRetrofit(okHttpClient, gson));
  }
}
