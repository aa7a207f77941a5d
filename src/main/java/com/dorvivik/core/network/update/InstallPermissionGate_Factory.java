/*
 * Supplies InstallPermissionGate objects from an UpdateInstaller and a SecureStore. The
 * UpdateInstaller comes from UpdateInstaller_Factory, which needs only the application Context.
 * The gate therefore sits one level above the installer in the update graph, alongside
 * InstallPermissionRegistrar, which takes the same installer type. Neither dependency carries a
 * qualifier.
 */
package com.dorvivik.core.network.update;

import app.devicekey.SecureStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class InstallPermissionGate_Factory implements Factory<InstallPermissionGate> {
  private final Provider<UpdateInstaller> installerProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private InstallPermissionGate_Factory(Provider<UpdateInstaller> installerProvider,
      Provider<SecureStore> secureStoreProvider) {
    this.installerProvider = installerProvider;
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public InstallPermissionGate get() {
    // The installer is resolved before the secure store, following the constructor's parameter
    // order. Every call yields a new gate unless the component's scoped wrapper caches it.
    return newInstance(installerProvider.get(), secureStoreProvider.get());
  }

  public static InstallPermissionGate_Factory create(Provider<UpdateInstaller> installerProvider,
      Provider<SecureStore> secureStoreProvider) {
    return new InstallPermissionGate_Factory(installerProvider, secureStoreProvider);
  }

  public static InstallPermissionGate newInstance(UpdateInstaller installer,
      SecureStore secureStore) {
    return new InstallPermissionGate(installer, secureStore);
  }
}
