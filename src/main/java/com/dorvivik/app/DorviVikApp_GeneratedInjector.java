package com.dorvivik.app;

/** What the application component does for DorviVikApp: fills its injected fields. */
public interface DorviVikApp_GeneratedInjector {
  void injectDorviVikApp(DorviVikApp dorviVikApp);
}
