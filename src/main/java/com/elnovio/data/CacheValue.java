package com.elnovio.data;

/**
 * A value read back from app.util.CacheStore.
 */
public class CacheValue {
    public final String value;

    public CacheValue(String value) {
        this.value = value;
    }
}
