package com.c3d.util.atomic;

import java.io.Serializable;

public class Numeric extends Number implements Universal, Serializable {
    public static final double epsilon=2.22044604925E-16;
    public static final Numeric ONE=new Numeric(1);
    protected double value;

    public Numeric() {
        value = 0.0 / 0.0;
    }

    public Numeric(double v) {
        value = v;
    }

    public Numeric(float v) {
        value = v;
    }

    public Numeric(int v) {
        value = v;
    }


    /**
     * Returns the value of the specified number as a <code>byte</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>byte</code>.
     */
    public byte byteValue() {
        return (byte) (int) value;
    }

    /**
     * Returns the value of the specified number as a <code>double</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>double</code>.
     */
    public double doubleValue() {
        return value;
    }

    /**
     * Returns the value of the specified number as a <code>float</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>float</code>.
     */
    public float floatValue() {
        return (float) value;
    }

    /**
     * Returns the value of the specified number as a <code>int</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>int</code>.
     */
    public int intValue() {
        return (int) value;
    }

    /**
     * Returns the value of the specified number as a <code>long</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>long</code>.
     */
    public long longValue() {
        return (long) value;
    }

    /**
     * Returns the value of the specified number as a <code>short</code>.
     *
     * @return the numeric value represented by this object after conversion
     *         to type <code>short</code>.
     */
    public short shortValue() {
        return (short) (int) value;

    }

    public int hashCode() {
        return (int) intValue();
    }

    public float fmodulus() {
        return (float) ((value < 0.0) ? -value : value);
    }

    public Numeric modulus() {
        return new Numeric((double) ((value < 0.0) ? -value : value));
    }

    public Numeric numberOfElements() {
        return ONE;
    }

    public double inf() {
        if (value > 0) return (value - (value * epsilon));
        if (value <= 0) return (value + (value * epsilon));
        throw new RuntimeException("Error in inf  of Triplex");
    }

    public double main() {
        return value;
    }

    public double sup() {
        if (value > 0) return (value + (value * epsilon));
        if (value <= 0) return (value - (value * epsilon));

        throw new RuntimeException("Error in sup of Triplex");
    }

    public Universal concat(Universal a) {
        return (this.plus(a));
    }

    public Universal plus(Universal p) {
        if (p instanceof Numeric)
            return new Numeric(value + ((Numeric) p).value);
        else return p.plus(this);

    }


    public Universal minus(Universal p) {
        if (p instanceof Numeric)
            return new Numeric(value - ((Numeric) p).value);
        else return Universal.undefinedValue;
    }


    public Universal times(Universal p) {
        if (p instanceof Numeric)
            return new Numeric(value * ((Numeric) p).value);
        return p.times(this);

    }


    public Universal divide(Universal p) {
        if (p instanceof Numeric)
            return new Numeric(value / ((Numeric) p).value);
        else return Universal.undefinedValue;
    }


    public boolean equals(Object o) {
        double x;
        double bv;

        if (o instanceof Numeric) {
            bv = ((Numeric) o).value;
            x = value;
            return (x == bv) || (Double.isNaN(x) && Double.isNaN(bv));
        }
        return false;
    }

    public boolean lessthan(Universal u) {
        double x;
        double bv;

        if (u instanceof Numeric) {
            bv = ((Numeric) u).value;
            x = value;
            return (x < bv);
        }
        return false;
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
        if (Double.isNaN(value)) return "?";
        if (code == 'i') return Integer.toString((int) value);
        String r = String.valueOf(value).concat(String.valueOf(""));
        return r;

    }

    public String toString() {
        return toString('*');
    }


}
