package android.support.v4.media.session;

import com.dorvivik.app.ComponentProvider;
import com.dorvivik.app.HiltAppComponent;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

/** Creates the application component's scoped providers: one instance of each binding. */
public final class ComponentProviders {
  private ComponentProviders() {}

  public static Provider create(HiltAppComponent component, int index) {
    return DoubleCheck.provider(new ComponentProvider(component, index));
  }
}
