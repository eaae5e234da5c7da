/*
 * Runs the LinearColour and DeBayer programs through apply on synthetic pictures. One test
 * compares the spread of plane means with white balance on and off; the other rebuilds a colour
 * picture from a mosaic sampled out of it.
 */
package com.c3d.image;

import org.junit.Test;

import static com.c3d.image.Pictures.assertNear;
import static org.junit.Assert.*;

/** The jobs of the two programs, through their apply. */
public class ProgramsTest {

    // a smooth colour picture, each plane shifted by its cast
    static FloatImage picture(int w, int h, float[] cast) {
        float[][] d = new float[3][w * h];
        for (int z = 0; z < 3; z++)
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    d[z][y * w + x] = cast[z] + 0.3f * x / w - 0.2f * y / h + 0.1f * z;
        return new FloatImage(d, w, h);
    }

    static float spreadOfMeans(Jimage im) {
        float[] m = new float[3];
        for (int z = 0; z < 3; z++) m[z] = im.sum(z) / (im.width * im.height);
        return Math.max(m[0], Math.max(m[1], m[2])) - Math.min(m[0], Math.min(m[1], m[2]));
    }

    @Test
    public void whiteBalanceBringsThePlaneMeansTogether() {
        Jimage cast = new IntelFImage(picture(24, 18, new float[]{0.3f, -0.1f, -0.5f}));
        LinearColour lc = new LinearColour();
        Jimage balanced = (Jimage) lc.apply(cast);
        // The same instance is reused, so the flag is the only difference between the two results.
        lc.whitebalance = false;
        Jimage unbalanced = (Jimage) lc.apply(cast);
        assertEquals(24, balanced.width);
        assertEquals(3, balanced.planes);
        assertTrue(spreadOfMeans(balanced) < spreadOfMeans(unbalanced));
    }

    @Test
    public void deBayerRebuildsTheColourPicture() {
        FloatImage colour = picture(16, 12, new float[]{0.2f, 0f, -0.3f});
        Jimage mosaic = new IntelImage(16, 12, 1);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 12; y++)
                mosaic.setPixel(x, y, 0, colour.fpixel(x, y, x % 2 == 1 && y % 2 == 0 ? 0 : x % 2 == 0 && y % 2 == 1 ? 2 : 1));
        assertNear(colour, (Jimage) new DeBayer().apply(mosaic), 0.06);
    }
}
