package com.c3d.image;

import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;
import org.junit.Test;

import static com.c3d.image.Pictures.*;
import static org.junit.Assert.*;

/** FloatImage, ShortImage and ByteImage agree on the same picture. */
public class PlainImagesTest {
    final FloatImage f = floats(6, 4, 3);
    /**
     * Same codes as f, in short and byte form.
     */
    final Jimage[] others = {shorts(6, 4, 3), bytes(6, 4, 3)};
    /**
     * A float divisor of at least 0.5, shared by every type, so no division by zero.
     */
    final Jimage divisor = (Jimage) floats(6, 4, 3).abs().plus(0.5);

    interface Job {
        Universal on(Jimage im);
    }

    /**
     * f's result is the reference that the short and byte images must match.
     */
    void agree(Job job, double tolerance) {
        Jimage expected = (Jimage) job.on(f);
        for (Jimage im : others)
            assertNear(expected, (Jimage) job.on(im), tolerance);
    }

    @Test
    public void byteCodesFillAFloatImage() {
        byte[][] b = codes(6, 4, 3);
        // With width 6, index 7 is y = 1, x = 1.
        assertEquals(Jimage.bpixelTofpixel(b[2][7]), f.fpixel(1, 1, 2), 0f);
    }

    @Test
    public void scalarArithmetic() {
        assertEquals(f.fpixel(2, 3, 1) + 0.25f, ((Jimage) f.plus(0.25)).fpixel(2, 3, 1), 1e-6);
        // One byte code of tolerance for byte rounding.
        agree(im -> im.plus(0.25), STEP);
        agree(im -> im.minus(0.25), STEP);
        agree(im -> im.times(1.5), STEP);
        agree(im -> im.divide(2.0), STEP);
    }

    @Test
    public void imageArithmetic() {
        Jimage g = floats(6, 4, 3);
        assertEquals(2 * f.fpixel(4, 2, 0), ((Jimage) f.plus(g)).fpixel(4, 2, 0), 1e-6);
        agree(im -> im.plus(g), STEP);
        agree(im -> im.minus(g.times(0.5)), STEP);
        agree(im -> im.times(g), STEP);
        agree(im -> im.divide(divisor), STEP);
    }

    @Test
    public void planesConcatAndSubscript() {
        // subscript takes an int or a Numeric. Copying planes does no arithmetic, hence tolerance
        // 0.
        agree(im -> ((Jimage) im.subscript(2)).concat(im.subscript(new Numeric(0))), 0);
        Jimage swapped = (Jimage) f.subscript(2).concat(f.subscript(0));
        assertEquals(2, swapped.planes);
        assertEquals(f.fpixel(3, 1, 0), swapped.fpixel(3, 1, 1), 0f);
        // Concatenating a non-image gives undefinedValue rather than throwing.
        assertSame(Universal.undefinedValue, f.concat(new Numeric(1)));
    }

    @Test
    public void subImageIsAView() {
        agree(im -> im.subImage(2, 1, 3, 2), 0);
        Jimage sub = f.subImage(2, 1, 3, 2);
        // Sub-image coordinates are offset by its origin (2, 1).
        assertEquals(f.fpixel(4, 2, 1), sub.fpixel(2, 1, 1), 0f);
        // Results take the sub-image's width, not the parent's 6.
        assertEquals(3, ((Jimage) sub.plus(0.1)).width);
    }

    @Test
    public void shrinkingGivesRegionMeans() {
        Jimage half = f.getScaledInstance(3, 2);
        // 6 x 4 to 3 x 2 averages 2 x 2 blocks; output (1, 1) covers x 2..3 and y 2..3.
        float mean = (f.fpixel(2, 2, 1) + f.fpixel(3, 2, 1) + f.fpixel(2, 3, 1) + f.fpixel(3, 3, 1)) / 4;
        assertEquals(mean, half.fpixel(1, 1, 1), 1e-6);
        agree(im -> im.getScaledInstance(3, 2), STEP);
        // Also with 3 x 4 blocks.
        agree(im -> im.getScaledInstance(2, 1), STEP);
    }
}
