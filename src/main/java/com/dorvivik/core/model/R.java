package com.dorvivik.core.model;

public final class R {
  private R() {}
}
