/*
 * Supplies UpdateInstaller objects from the application Context alone. The installer it builds is
 * in turn a dependency of both InstallPermissionGate_Factory and
 * InstallPermissionRegistrar_Factory.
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
public final class UpdateInstaller_Factory implements Factory<UpdateInstaller> {
  private final Provider<Context> contextProvider;

  private UpdateInstaller_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UpdateInstaller get() {
    // Each call reads the Context provider and constructs a new installer; reuse comes from the
    // scoped wrapper.
    return newInstance(contextProvider.get());
  }

  public static UpdateInstaller_Factory create(Provider<Context> contextProvider) {
    return new UpdateInstaller_Factory(contextProvider);
  }

  public static UpdateInstaller newInstance(Context context) {
    return new UpdateInstaller(context);
  }
}
