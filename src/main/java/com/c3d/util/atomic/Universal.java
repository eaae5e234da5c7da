/*
 * Declares the common value type: arithmetic, concatenation, size and magnitude queries, ordering
 * through lessthan, and string rendering.
 */
package com.c3d.util.atomic;

public interface Universal {
    /**
     * Shared sentinel for an undefined result, a Numeric built from Float.NaN.
     */
    public static final Universal undefinedValue = new Numeric(Float.NaN);
    Universal plus(Universal z);
    Universal concat(Universal z) ;
    Universal minus(Universal z);
    Universal times(Universal z);
    Universal divide(Universal z);
    Numeric modulus();
    Numeric numberOfElements();
    float fmodulus();
    boolean lessthan(Universal z);
    String toString(char ch);
    String toString();
}
