/*
 * Takes the square root of each pixel of a one-plane image: negative input gives 0, and 0.81 gives
 * 0.9 within 1e-3.
 */
package com.c3d.operators;

import com.c3d.image.FloatImage;
import com.c3d.image.Jimage;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SqrtTest {

    @Test
    public void squareRootOfEachPixel() {
        Jimage root = (Jimage) new Sqrt().apply((Jimage) new FloatImage(new float[][]{{0.25f, -0.5f, 0.81f}}, 3, 1));
        assertEquals(0.5f, root.fpixel(0, 0, 0), 1e-6);
        assertEquals(0f, root.fpixel(1, 0, 0), 0f);
        assertEquals(0.9f, root.fpixel(2, 0, 0), 1e-3);
    }
}
