/*
 * Checks the Euclidean metric, both forms of correlation and a two-level CubePyramid, using a
 * smooth picture and a squared-and-shifted copy of it.
 */
package com.c3d.image;

import com.c3d.operators.Correlate;
import com.c3d.util.atomic.Numeric;
import org.junit.Test;

import static com.c3d.image.Pictures.*;
import static org.junit.Assert.*;

/** Comparing images, and the residual pyramid that rebuilds one. */
public class ComparisonTest {
    final FloatImage pic = floats(8, 6, 3);
    final Jimage other = (Jimage) ((Jimage) pic.times(pic)).plus(0.1);

    @Test
    public void euclideanMetric() {
        EuclideanMetric m = new EuclideanMetric();
        assertEquals(0, m.difference(pic, pic), 0);
        assertTrue(m.difference(pic, (Jimage) pic.plus(0.1)) < m.difference(pic, (Jimage) pic.plus(0.2)));
    }

    @Test
    public void correlate() {
        assertEquals(1, Correlate.apply4(pic, pic), 1e-5);
        // Negating one image turns the score of apply4 from 1 to -1.
        assertEquals(-1, Correlate.apply4(pic, (Jimage) pic.times(-1.0)), 1e-5);
        double self = ((Numeric) new Correlate().apply(pic, pic)).doubleValue();
        // The instance form scores identical images 0 and the unlike pair lower, so a larger score
        // means closer images.
        assertEquals(0, self, 1e-6);
        assertTrue(((Numeric) new Correlate().apply(pic, other)).doubleValue() < self);
    }

    @Test
    public void cubePyramid() {
        CubePyramid p = new CubePyramid(pic, 2);
        assertNear(pic, p.getImage(), 1e-5);
        // At half width and height, the pyramid rebuilt at 4x3 must match plain scaling of the
        // picture.
        assertNear(pic.getScaledInstance(4, 3, 1), p.getImage(4, 3, 1), 1e-5);
    }
}
