// Stand-in for WireGuard's com.wireguard.config.BadConfigException (com.wireguard.android:tunnel, not served here).
package com.wireguard.config;

public class BadConfigException extends Exception {
    public BadConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
