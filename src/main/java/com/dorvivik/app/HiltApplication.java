package com.dorvivik.app;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Base of DorviVikApp in the place of Hilt's generated application base: it owns the application
 * component (HiltAppComponent) and injects the application from it in onCreate.
 */
public abstract class HiltApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(() -> new HiltAppComponent(new ApplicationContextModule(HiltApplication.this)));

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    if (!injected) {
      injected = true;
      ((DorviVikApp_GeneratedInjector) generatedComponent()).injectDorviVikApp((DorviVikApp) this);
    }
    super.onCreate();
  }
}
