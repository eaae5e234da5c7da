/*
 * Builds the same 6x4x3 picture as float, short and byte images and runs each operation on all
 * three. The float result is the reference, and the others must agree within STEP, or exactly for
 * plane copies and views. The tests cover scalar and image arithmetic with clipping at ±1, plane
 * concatenation and subscripting, sub-image views, per-pixel Map, and shrinking by region means.
 */
package com.c3d.image;

import com.c3d.operators.Curried;
import com.c3d.operators.Doperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;
import org.junit.Test;

import static com.c3d.image.Pictures.*;
import static org.junit.Assert.*;

/** FloatImage, ShortImage and ByteImage agree on the same picture. */
public class PlainImagesTest {
    final FloatImage f = floats(6, 4, 3);
    final Jimage[] others = {shorts(6, 4, 3), bytes(6, 4, 3)};
    /**
     * Adding 0.5 to abs keeps every divisor at 0.5 or above.
     */
    final Jimage divisor = (Jimage) floats(6, 4, 3).abs().plus(0.5);

    interface Job {
        Universal on(Jimage im);
    }

    /**
     * Computes the float result once and compares the short and byte results against it.
     */
    void agree(Job job, double tolerance) {
        Jimage expected = (Jimage) job.on(f);
        for (Jimage im : others)
            assertNear(expected, (Jimage) job.on(im), tolerance);
    }

    @Test
    public void byteCodesFillAFloatImage() {
        byte[][] b = codes(6, 4, 3);
        // Plane 2, index 7, is pixel (1,1), since 7 = 1 * 6 + 1 at width 6.
        assertEquals(Jimage.bpixelTofpixel(b[2][7]), f.fpixel(1, 1, 2), 0f);
    }

    @Test
    public void scalarArithmetic() {
        assertEquals(f.fpixel(2, 3, 1) + 0.25f, ((Jimage) f.plus(0.25)).fpixel(2, 3, 1), 1e-6);
        agree(im -> im.plus(0.25), STEP);
        agree(im -> im.minus(0.25), STEP);
        agree(im -> im.times(1.5), STEP);
        agree(im -> im.divide(2.0), STEP);
    }

    @Test
    public void imageArithmetic() {
        Jimage g = floats(6, 4, 3);
        // g is built from the same data as f, so f + g must double each pixel.
        assertEquals(2 * f.fpixel(4, 2, 0), ((Jimage) f.plus(g)).fpixel(4, 2, 0), 1e-6);
        agree(im -> im.plus(g), STEP);
        agree(im -> im.minus(g.times(0.5)), STEP);
        agree(im -> im.times(g), STEP);
        agree(im -> im.divide(divisor), STEP);
        for (Jimage im : others) {
            // The sum at this pixel must read back as 1, and the difference below must read back
            // as -1: results clip at those bounds.
            Jimage bright = (Jimage) im.plus(0.6);
            assertEquals(1f, ((Jimage) bright.plus(bright)).fpixel(5, 3, 2), STEP);
            assertEquals(-1f, ((Jimage) ((Jimage) im.minus(0.6)).minus(bright)).fpixel(5, 3, 2), STEP);
            // An all -1 image (f times 0, minus 1) copied into an image of im's kind; squaring it
            // must give 1.
            Jimage black = copy((Jimage) ((Jimage) f.times(0.0)).minus(1.0), im.oneOfThese());
            assertEquals(1f, ((Jimage) black.times(black)).fpixel(5, 3, 2), STEP);
        }
    }

    @Test
    public void planesConcatAndSubscript() {
        // Plane 2 followed by plane 0, with one plane subscripted by an int and the other by a
        // Numeric.
        agree(im -> ((Jimage) im.subscript(2)).concat(im.subscript(new Numeric(0))), 0);
        Jimage swapped = (Jimage) f.subscript(2).concat(f.subscript(0));
        assertEquals(2, swapped.planes);
        assertEquals(f.fpixel(3, 1, 0), swapped.fpixel(3, 1, 1), 0f);
        // concat with a non-image yields the shared undefined value.
        assertSame(Universal.undefinedValue, f.concat(new Numeric(1)));
        for (Jimage im : others) {
            // Concatenating two 3-plane images gives 6 planes, where plane 3 + k is the second
            // operand's plane k.
            assertEquals(f.fpixel(3, 1, 2), ((Jimage) im.concat(f)).fpixel(3, 1, 5), STEP);
            assertEquals(im.fpixel(3, 1, 0), ((Jimage) f.concat(im)).fpixel(3, 1, 3), 0f);
        }
    }

    @Test
    public void concatOfUnequalSizesCropsBoth() {
        for (Jimage im : new Jimage[]{f, others[0], others[1]}) {
            // Joining 6x4 with 4x3 keeps only 4 columns, and each operand's planes keep their
            // pixels at the same coordinates.
            Jimage small = im.getScaledInstance(4, 3), both = (Jimage) im.concat(small);
            assertEquals(4, both.width);
            assertEquals(im.fpixel(3, 2, 1), both.fpixel(3, 2, 1), 0f);
            assertEquals(small.fpixel(3, 2, 2), both.fpixel(3, 2, 5), 0f);
        }
    }

    @Test
    public void subImageIsAView() {
        agree(im -> im.subImage(2, 1, 3, 2), 0);
        Jimage sub = f.subImage(2, 1, 3, 2);
        // View coordinates are offset by the view's origin (2,1), so view (2,1) is parent (4,2).
        assertEquals(f.fpixel(4, 2, 1), sub.fpixel(2, 1, 1), 0f);
        assertEquals(3, ((Jimage) sub.plus(0.1)).width);
        // fsubscript(0) starts at the view's origin, not at the parent's first pixel, for float
        // and byte views alike.
        assertEquals(sub.fpixel(0, 0, 0), ((FloatImage) sub).fsubscript(0), 0f);
        assertEquals(others[1].bpixel(2, 1, 0), ((ByteImage) others[1].subImage(2, 1, 3, 2)).fsubscript(0), 0f);
        // full-width views from the origin, with fewer rows than their data
        agree(im -> im.subImage(0, 0, 6, 2).plus(0.25), STEP);
        agree(im -> im.subImage(0, 0, 6, 2).times(1.5), STEP);
    }

    @Test
    public void mapAppliesAnOperatorToEachPixel() {
        // Curried fixes 0.5 as a TIMES operand, so Map scales each pixel by 0.5.
        agree(im -> im.Map(new Curried(Doperator.TIMES, new Numeric(0.5))), STEP);
        agree(im -> im.subImage(2, 1, 3, 2).Map(new Curried(Doperator.TIMES, new Numeric(0.5))), STEP);
    }

    @Test
    public void shrinkingGivesRegionMeans() {
        Jimage half = f.getScaledInstance(3, 2);
        // Shrinking 6x4 to 3x2 averages 2x2 blocks: output (1,1) covers input x 2 to 3 and y 2 to
        // 3.
        float mean = (f.fpixel(2, 2, 1) + f.fpixel(3, 2, 1) + f.fpixel(2, 3, 1) + f.fpixel(3, 3, 1)) / 4;
        assertEquals(mean, half.fpixel(1, 1, 1), 1e-6);
        agree(im -> im.getScaledInstance(3, 2), STEP);
        // A 2x1 target averages 3x4 blocks, which the short and byte classes must also match.
        agree(im -> im.getScaledInstance(2, 1), STEP);
    }
}
