package com.dorvivik.core.network;

public final class R {
  private R() {}
}
