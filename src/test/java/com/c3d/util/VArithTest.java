/*
 * Checks VArith's float vector helpers. recip returns new reciprocals and leaves its input
 * untouched, while recipInSitu overwrites it. Mpy3 and Div3 write elementwise products and
 * quotients into a destination, an optional count limits how many leading elements are written,
 * and Div3 throws when the destination is shorter than its inputs.
 */
package com.c3d.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class VArithTest {

    @Test
    public void vectorArithmetic() {
        float[] v = {2f, -4f, 0.5f};
        assertArrayEquals(new float[]{0.5f, -0.25f, 2f}, VArith.recip(v), 0f);
        assertArrayEquals(new float[]{2f, -4f, 0.5f}, v, 0f);
        VArith.recipInSitu(v);
        assertArrayEquals(new float[]{0.5f, -0.25f, 2f}, v, 0f);

        float[] a = {1f, 2f, 3f}, b = {4f, 5f, 6f}, d = new float[3];
        VArith.Mpy3(a, b, d);
        assertArrayEquals(new float[]{4f, 10f, 18f}, d, 0f);
        VArith.Div3(a, b, d);
        assertArrayEquals(new float[]{0.25f, 0.4f, 0.5f}, d, 0f);
        // With count 2 only d[0] and d[1] are written, so d[2] keeps the 0.5 that Div3 left there.
        VArith.Mpy3(a, b, d, 2);
        assertArrayEquals(new float[]{4f, 10f, 0.5f}, d, 0f);
        float[] e = new float[2];
        VArith.Mpy3(a, new float[]{2f, 2f}, e, 2); // a prefix of a
        assertArrayEquals(new float[]{2f, 4f}, e, 0f);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void div3ThrowsForAShortDestination() {
        VArith.Div3(new float[3], new float[3], new float[2]);
    }
}
