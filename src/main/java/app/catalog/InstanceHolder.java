/*
 * Stateless class exposing one shared instance through INSTANCE, created at class initialization.
 */
package app.catalog;

public final class InstanceHolder {
    public static final InstanceHolder INSTANCE = new InstanceHolder();
}
