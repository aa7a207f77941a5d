/*
 * Builds EtvWeatherRepository instances from five providers: a Context, UserSettings,
 * UserPreferences, and the geocoding and forecast services. create stores the providers, and each
 * get asks every provider for its current value and passes the five results to newInstance, which
 * calls the repository constructor. The annotations record a javax.inject.Singleton scope and an
 * ApplicationContext qualifier, but this class keeps no repository of its own, so each get call
 * builds a new one.
 */
package com.dorvivik.core.network.weather;

import app.flow.UserPreferences;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.settings2.UserSettings;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class EtvWeatherRepository_Factory implements Factory<EtvWeatherRepository> {
  /**
   * Providers are held unresolved, so no dependency is created until get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<UserPreferences> userPrefsProvider;

  private final Provider<OpenMeteoGeocodingService> geocodingProvider;

  private final Provider<OpenMeteoForecastService> forecastProvider;

  private EtvWeatherRepository_Factory(Provider<Context> contextProvider,
      Provider<UserSettings> userSettingsProvider, Provider<UserPreferences> userPrefsProvider,
      Provider<OpenMeteoGeocodingService> geocodingProvider,
      Provider<OpenMeteoForecastService> forecastProvider) {
    this.contextProvider = contextProvider;
    this.userSettingsProvider = userSettingsProvider;
    this.userPrefsProvider = userPrefsProvider;
    this.geocodingProvider = geocodingProvider;
    this.forecastProvider = forecastProvider;
  }

  @Override
  public EtvWeatherRepository get() {
    // Providers are resolved in constructor-parameter order and again on every call, so values
    // from unscoped bindings can differ between repositories.
    return newInstance(contextProvider.get(), userSettingsProvider.get(), userPrefsProvider.get(), geocodingProvider.get(), forecastProvider.get());
  }

  public static EtvWeatherRepository_Factory create(Provider<Context> contextProvider,
      Provider<UserSettings> userSettingsProvider, Provider<UserPreferences> userPrefsProvider,
      Provider<OpenMeteoGeocodingService> geocodingProvider,
      Provider<OpenMeteoForecastService> forecastProvider) {
    return new EtvWeatherRepository_Factory(contextProvider, userSettingsProvider, userPrefsProvider, geocodingProvider, forecastProvider);
  }

  /**
   * Takes already-resolved dependencies, so a repository can be built without providers; the
   * argument order must match the EtvWeatherRepository constructor.
   */
  public static EtvWeatherRepository newInstance(Context context, UserSettings userSettings,
      UserPreferences userPrefs, OpenMeteoGeocodingService geocodingService,
      OpenMeteoForecastService forecastService) {
    return new EtvWeatherRepository(context, userSettings, userPrefs, geocodingService, forecastService);
  }
}
