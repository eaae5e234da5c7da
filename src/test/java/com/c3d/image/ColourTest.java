/*
 * Checks colour-space transforms on a smooth three-plane picture: the XYZ and YUV round trips, the
 * identity colour twist, resaturation and gamma correction. Each case compares pixels through
 * assertNear within a stated tolerance.
 */
package com.c3d.image;

import org.junit.Test;

import static com.c3d.image.Pictures.*;
import static org.junit.Assert.*;

/** Colour transforms on a 3-plane picture. */
public class ColourTest {
    final FloatImage pic = floats(6, 4, 3);
    /**
     * Plane 1 repeated three times gives equal planes, so YUV must carry it whole into Y and leave
     * both chroma planes at zero.
     */
    final FloatImage grey = (FloatImage) pic.subscript(1).concat(pic.subscript(1)).concat(pic.subscript(1));

    @Test
    public void xyzAndYuvRoundTrip() {
        assertNear(pic, new XYZ2RGB().apply(new RGB2XYZ().apply(pic)), 0.005);
        assertNear(pic, pic.RGB2YUV().YUV2RGB(), 0.005);
        Jimage yuv = grey.RGB2YUV();
        assertNear(grey.getPlane(0), yuv.getPlane(0), 1e-6);
        assertEquals(0, yuv.getPlane(1).l1Norm() + yuv.getPlane(2).l1Norm(), 1e-5);
        double[][] identity = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        // A tolerance of zero demands that the identity matrix return every pixel exactly.
        assertNear(pic, new ColourTwist(identity).apply(pic), 0);
    }

    @Test
    public void resaturate() {
        assertNear(pic, new Resaturate().apply(pic, 1), 0.01);
        // red above blue above green: chroma of both signs
        Jimage mixed = (Jimage) pic.subscript(2).concat(pic.subscript(0)).concat(pic.subscript(1));
        Jimage less = new Resaturate().apply(mixed, 0.8);
        // Any NaN pixel would make the summed norm NaN, so one check covers the whole picture.
        assertFalse(Float.isNaN(less.l1Norm()));
        assertNear(grey, new Resaturate().apply(grey, 0.8), 0.005);
    }

    @Test
    public void gammaCorrect() {
        Jimage im = new FloatImage(new float[][]{{0.25f, -0.5f}}, 2, 1);
        Jimage corrected = new GammaCorrect().apply(im, 1.6);
        assertEquals(Math.pow(0.25, 1 / 1.6), corrected.fpixel(0, 0, 0), 1e-6);
        // A negative pixel comes back unchanged rather than raised to the power.
        assertEquals(-0.5f, corrected.fpixel(1, 0, 0), 0f);
    }
}
