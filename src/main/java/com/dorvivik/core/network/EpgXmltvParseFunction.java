/*
 * Adapts a three-argument function to EpgXmltvParser.ignoreProgress by casting its untyped
 * arguments to Integer, Long and Long.
 */
package com.dorvivik.core.network;

import o8.f_2;

public final class EpgXmltvParseFunction implements f_2 {
    @Override // o8.f_2
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        return EpgXmltvParser.ignoreProgress((Integer) obj, (Long) obj2, (Long) obj3);
    }
}
