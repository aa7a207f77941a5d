/*
 * Two public mutable booleans, both false after construction, for a load's failed and loaded
 * status.
 */
package app.catalog.sync;

public final class LoadFlags {
  public boolean hasFailed;
  public boolean isLoaded;
}
