/*
 * Stateless marker with one shared INSTANCE; it has no fields and keeps identity equality.
 */
package app.vpn;


public final class Idle {
  public static final Idle INSTANCE = new Idle();
}
