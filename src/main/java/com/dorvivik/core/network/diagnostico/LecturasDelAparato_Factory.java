/*
 * Builds LecturasDelAparato from a single Context. Each get() reads the context provider and
 * passes the value to newInstance(), which calls the constructor, and newInstance() can also be
 * used directly with a Context already at hand.
 */
package com.dorvivik.core.network.diagnostico;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The injected Context is the one qualified as the application context. Singleton scope is
 * recorded as metadata, and caching for it happens outside this class.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LecturasDelAparato_Factory implements Factory<LecturasDelAparato> {
  private final Provider<Context> contextProvider;

  private LecturasDelAparato_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LecturasDelAparato get() {
    // The context is resolved anew on every call rather than captured when the factory is created.
    return newInstance(contextProvider.get());
  }

  public static LecturasDelAparato_Factory create(Provider<Context> contextProvider) {
    return new LecturasDelAparato_Factory(contextProvider);
  }

  public static LecturasDelAparato newInstance(Context context) {
    return new LecturasDelAparato(context);
  }
}
