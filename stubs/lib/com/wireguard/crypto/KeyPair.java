// Stand-in for WireGuard's com.wireguard.crypto.KeyPair (com.wireguard.android:tunnel, not served here):
// the public key is derived from the private one with X25519 (Tink's implementation).
package com.wireguard.crypto;

import com.google.crypto.tink.subtle.X25519;

public final class KeyPair {
    private final Key privateKey;
    private final Key publicKey;

    public KeyPair(Key privateKey) {
        this.privateKey = privateKey;
        try {
            this.publicKey = Key.fromBytes(X25519.publicFromPrivate(privateKey.getBytes()));
        } catch (java.security.InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Key getPrivateKey() {
        return privateKey;
    }

    public Key getPublicKey() {
        return publicKey;
    }
}
