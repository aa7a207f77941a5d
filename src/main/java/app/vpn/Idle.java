package app.vpn;

import android.support.v4.media.session.c_2;

public final class Idle extends c_2 {
  /**
   * Shared single instance; the class adds no fields of its own.
   */
  public static final Idle INSTANCE = new Idle();
}
