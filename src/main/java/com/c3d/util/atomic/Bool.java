package com.c3d.util.atomic;

import java.io.Serializable;

public class Bool extends Number implements Universal, Serializable {
    public boolean value;

    public Numeric numberOfElements() {
        return Numeric.ONE;
    }

    /**
     * Returns the value of the specified number as a <code>byte</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>byte</code>.
     */
    public byte byteValue() {
        return (byte) (value ? 1 : 0);
    }

    /**
     * Returns the value of the specified number as a <code>double</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>double</code>.
     */
    public double doubleValue() {
        return value ? 1.0 : 0.0;
    }

    /**
     * Returns the value of the specified number as a <code>float</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>float</code>.
     */
    public float floatValue() {
        return (float) (value ? 1.0 : 0.0);
    }

    /**
     * Returns the value of the specified number as a <code>int</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>int</code>.
     */
    public int intValue() {
        return (value ? 1 : 0);
    }

    /**
     * Returns the value of the specified number as a <code>long</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>long</code>.
     */
    public long longValue() {
        return (value ? 1 : 0);
    }

    /**
     * Returns the value of the specified number as a <code>short</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>short</code>.
     */
    public short shortValue() {
        return (short) (value ? 1 : 0);

    }

    public int hashCode() {
        return intValue();
    }

    public float fmodulus() {
        return (float) floatValue();
    }

    public Numeric modulus() {
        return new Numeric((double) doubleValue());
    }

    public static final Bool False = new Bool(false);
    public static final Bool True = new Bool(true);

    public Bool(boolean d) {
        value = d;
    }

    public boolean equals(Object o) {
        int x;
        int bv;

        if (o instanceof Number) {
            bv = ((Number) o).intValue();
            x = intValue();
            return (x == bv);
        }
        return false;
    }

    public boolean lessthan(Universal u) {
        int x;
        int bv;

        if (u instanceof Number) {
            bv = ((Number) u).intValue();
            x = intValue();
            return (x < bv);
        }
        return false;
    }

    public Universal concat(Universal a) {
        return (this.plus(a));
    }

    public Universal plus(Universal p) {
        if (value == true) return (this);
        if (p instanceof Bool)
            return p;
        else if (p instanceof Number)
            return new Bool(((Number) p).intValue() == 1);
        else
            return Universal.undefinedValue;

    }

    public Universal times(Universal p) {
        if (value == false) return (this);
        if (p instanceof Bool)
            return p;
        else if (p instanceof Number)
            return new Bool(1 == ((Number) p).intValue());
        else
            return Universal.undefinedValue;

    }


    public Universal minus(Universal p) {
        return Universal.undefinedValue;
    }

    public Universal divide(Universal p) {
        return Universal.undefinedValue;
    }


    public Universal max(Universal p) {
        if (lessthan(p)) return p;
        else return (this);
    }

    public Universal min(Universal p) {
        if (lessthan(p)) return (this);
        return p;
    }

    public String toString(char code) {
        return toString();
    }

    public String toString() {
        String r = String.valueOf(value).concat(String.valueOf(""));
        return r;

    }


}
