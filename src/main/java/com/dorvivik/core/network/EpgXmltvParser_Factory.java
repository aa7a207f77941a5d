/*
 * A Dagger Factory for EpgXmltvParser, which takes no dependencies. One shared factory object
 * therefore serves every caller, and each get() returns a new parser.
 */
package com.dorvivik.core.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class EpgXmltvParser_Factory implements Factory<EpgXmltvParser> {
  @Override
  public EpgXmltvParser get() {
    return newInstance();
  }

  public static EpgXmltvParser_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EpgXmltvParser newInstance() {
    return new EpgXmltvParser();
  }

  /**
   * INSTANCE is created the first time create() touches this holder, and JVM class initialisation
   * makes that happen exactly once.
   */
  public static final class InstanceHolder {
    static final EpgXmltvParser_Factory INSTANCE = new EpgXmltvParser_Factory();

    private InstanceHolder() {}
  }
}
