/*
 * Checks that fractal doubling yields a three-plane image of exactly twice the width and height,
 * lying close to the picture simply scaled up to that size. The doubling runs through the
 * FractalDouble operator and through FractalEncoding8's single and iterated doubling, each on
 * float and Intel float input. A last test checks that FractalIndex keeps match offsets too large
 * for a signed byte.
 */
package com.c3d.image;

import com.c3d.operators.FractalDouble;
import org.junit.Test;

import static com.c3d.image.Pictures.*;
import static org.junit.Assert.*;

/** Fractal resolution doubling: twice the size, near the picture scaled up. */
public class FractalTest {

    static void assertDoubled(Jimage pic, Jimage doubled) {
        assertEquals(2 * pic.width, doubled.width);
        assertEquals(2 * pic.height, doubled.height);
        assertEquals(3, doubled.planes);
        Jimage difference = (Jimage) doubled.minus(pic.getScaledInstance(doubled.width, doubled.height));
        // Dividing the L1 norm by cardinality turns the summed difference into a per-element mean.
        // For 32x24x3 doubled to 64x48x3 (9216 samples), the summed difference must stay below
        // about 460.
        assertTrue(difference.l1Norm() / difference.cardinality() < 0.05);
    }

    @Test
    public void fractalDouble() {
        FloatImage pic = floats(16, 12, 3);
        assertDoubled(pic, (Jimage) new FractalDouble().apply(pic));
        assertDoubled(pic, (Jimage) new FractalDouble().apply(new IntelFImage(pic)));
    }

    @Test
    public void fractalEncoding8() {
        FloatImage pic = floats(32, 24, 3);
        assertDoubled(pic, new FractalEncoding8(pic).getDoubleOf());
        assertDoubled(pic, new FractalEncoding8(pic).getIteratedDoubleOf());
        assertDoubled(pic, new FractalEncoding8(new IntelFImage(pic)).getDoubleOf());
        assertDoubled(pic, new FractalEncoding8(new IntelFImage(pic)).getIteratedDoubleOf());
    }

    @Test
    public void indexKeepsOffsetsPastAByte() {
        FractalIndex index = new FractalIndex();
        byte[] patch = {-10, 20, 5, 30};
        // Offsets 200 and 150 both exceed a signed byte's 127, so reading them back exactly shows
        // they are not narrowed.
        index.indexPatch(patch, 0, 200, 150);
        float[] match = index.getBestMatch(patch);
        assertEquals(200, match[1], 0f);
        assertEquals(150, match[2], 0f);
    }
}
