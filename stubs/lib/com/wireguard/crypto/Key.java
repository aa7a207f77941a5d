// Stand-in for WireGuard's com.wireguard.crypto.Key (com.wireguard.android:tunnel, not served here):
// a 32-byte Curve25519 key in Base64, with only the members the app calls.
package com.wireguard.crypto;

import java.util.Arrays;
import java.util.Base64;

public final class Key {
    private final byte[] key;

    private Key(byte[] key) {
        this.key = key.clone();
    }

    /**
     * Bad input throws an unchecked IllegalArgumentException in this stub, whereas WireGuard's
     * Key.fromBase64 throws the checked KeyFormatException.
     */
    public static Key fromBase64(String str) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(str.trim());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Key is not Base64: " + str, e);
        }
        if (bytes.length != 32) throw new IllegalArgumentException("Key is not 32 bytes: " + str);
        return new Key(bytes);
    }

    static Key fromBytes(byte[] bytes) {
        return new Key(bytes);
    }

    byte[] getBytes() {
        return key.clone();
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key && Arrays.equals(key, ((Key) o).key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(key);
    }
}
