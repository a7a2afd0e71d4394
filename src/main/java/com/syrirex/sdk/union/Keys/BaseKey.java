/*
 * Abstract holder of a key byte array; KeyFactory picks which subclass to use.
 */
package com.syrirex.sdk.union.Keys;

public abstract class BaseKey {
    public abstract byte[] getKey();
}
