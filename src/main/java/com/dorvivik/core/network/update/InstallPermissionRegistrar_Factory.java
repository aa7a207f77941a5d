/*
 * Supplies InstallPermissionRegistrar objects from the application Context and an UpdateInstaller.
 * Its instances are also the targets that AccountOrRegistrarCall casts to when its selector is not
 * 0. Only the Context parameter is qualified, by the application-context qualifier, so an activity
 * Context cannot satisfy it.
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
public final class InstallPermissionRegistrar_Factory implements Factory<InstallPermissionRegistrar> {
  private final Provider<Context> contextProvider;

  private final Provider<UpdateInstaller> installerProvider;

  private InstallPermissionRegistrar_Factory(Provider<Context> contextProvider,
      Provider<UpdateInstaller> installerProvider) {
    this.contextProvider = contextProvider;
    this.installerProvider = installerProvider;
  }

  @Override
  public InstallPermissionRegistrar get() {
    // Reads both providers on every call and builds a new registrar from them. The constructor
    // argument order is Context first, then installer.
    return newInstance(contextProvider.get(), installerProvider.get());
  }

  public static InstallPermissionRegistrar_Factory create(Provider<Context> contextProvider,
      Provider<UpdateInstaller> installerProvider) {
    return new InstallPermissionRegistrar_Factory(contextProvider, installerProvider);
  }

  public static InstallPermissionRegistrar newInstance(Context context,
      UpdateInstaller installer) {
    return new InstallPermissionRegistrar(context, installer);
  }
}
