/*
 * Runs one list of jobs on a plain image and on the Intel image built from it, and asserts that
 * the results agree within a tolerance suited to the pixel type. The jobs cover scalar and image
 * arithmetic, sub-image operands and receivers, two convolution kernels and abs. Further checks
 * cover shifts, saturating multiplication, scaling, division by whole, sub- and smaller images,
 * norms, and bilinear resampling from a quadrilateral.
 */
package com.c3d.image;

import com.c3d.util.atomic.Universal;
import org.junit.Test;

import static com.c3d.image.Pictures.*;
import static org.junit.Assert.*;

/** Each Intel class against the plain class it extends, on the same picture. */
public class IntelImagesTest {
    /**
     * Weights sum to 1 (four 0.05, four 0.1 and 0.4), so the kernel smooths without changing
     * overall brightness.
     */
    static final double[][] KERNEL = {{0.05, 0.1, 0.05}, {0.1, 0.4, 0.1}, {0.05, 0.1, 0.05}};
    /**
     * One-dimensional kernel, also summing to 1, which exercises the double[] overload of
     * convolve.
     */
    static final double[] SEPARABLE = {0.25, 0.5, 0.25};

    /**
     * Lets each operation be written once as a lambda and run unchanged on both image classes.
     */
    interface Job {
        Universal on(Jimage im);
    }

    // arithmetic, sub-image operands and destinations, convolution, abs
    static final Job[] JOBS = {
        im -> im.plus(0.25), im -> im.minus(0.25), im -> im.times(1.5),
        im -> im.plus(im.subImage(1, 1, 6, 5)), im -> im.minus(im.times(0.5)), im -> im.times(im),
        im -> im.subImage(1, 1, 6, 5).plus(0.25), im -> im.subImage(1, 1, 6, 5).minus(im),
        im -> im.convolve(KERNEL), im -> im.convolve(SEPARABLE),
        im -> im.subImage(1, 1, 6, 5).convolve(KERNEL), im -> im.subImage(1, 1, 6, 5).convolve(SEPARABLE),
        im -> ((Jimage) im.subscript(1)).abs(), im -> im.abs(),
    };

    /**
     * Runs every job on both images; the first job whose results differ by more than tolerance
     * fails the test.
     */
    static void agree(Jimage plain, Jimage intel, double tolerance) {
        for (Job job : JOBS)
            assertNear((Jimage) job.on(plain), (Jimage) job.on(intel), tolerance);
    }

    @Test
    public void intelImageAgreesWithShortImage() {
        ShortImage plain = shorts(8, 6, 3);
        IntelImage intel = new IntelImage(plain);
        // Short-backed results may differ by two steps of 1/2048.
        agree(plain, intel, 2f / 2048);
        // shift(1) must equal doubling exactly, while shift(-1) may round when halving, hence one
        // step of slack below.
        assertNear((Jimage) plain.times(2.0), intel.shift(1), 0);
        assertNear((Jimage) plain.times(0.5), intel.shift(-1), 1f / 2048);
        assertNear((Jimage) plain.times(4.0), (Jimage) intel.times(4.0), 0); // bright pixels saturate
        // The same saturating multiply on a 6x5 view starting at (1,1), so the Intel multiply must
        // read from the view's offset and not the image origin.
        assertNear((Jimage) plain.subImage(1, 1, 6, 5).times(4.0), (Jimage) intel.subImage(1, 1, 6, 5).times(4.0), 0);
        // Shrinking to 3x2 and enlarging to 13x9, a size that is no whole multiple of 8x6, are
        // both allowed six steps of difference.
        assertNear(plain.getScaledInstance(3, 2), intel.getScaledInstance(3, 2), 6f / 2048);
        assertNear(plain.getScaledInstance(13, 9), intel.getScaledInstance(13, 9), 6f / 2048);
    }

    @Test
    public void intelFImageAgreesWithFloatImage() {
        FloatImage plain = floats(8, 6, 3);
        IntelFImage intel = new IntelFImage(plain);
        agree(plain, intel, 1e-6);
        assertNear((Jimage) plain.divide(2.0), (Jimage) intel.divide(2.0), 1e-6);
        assertNear(plain.getScaledInstance(3, 2), intel.getScaledInstance(3, 2), 6f / 2048);
        // Plane 2 of a 6x5 view: norms over a one-plane view must match those of the plain class.
        Jimage plane = (Jimage) plain.subImage(1, 1, 6, 5).subscript(2), intelPlane = (Jimage) intel.subImage(1, 1, 6, 5).subscript(2);
        assertEquals(plane.l1Norm(), intelPlane.l1Norm(), 1e-5);
        assertEquals(plane.l2Norm(), intelPlane.l2Norm(), 1e-5);
        // Whole-image norms span 8x6x3 = 144 samples, so the L1 check is looser than for the
        // single plane.
        assertEquals(plain.l1Norm(), intel.l1Norm(), 1e-4); // every plane counts
        assertEquals(plain.l2Norm(), intel.l2Norm(), 1e-5);
    }

    @Test
    public void intelFImageDividesByWholeAndSubImages() {
        FloatImage plain = floats(8, 6, 3);
        IntelFImage intel = new IntelFImage(plain);
        // Adding 0.5 to abs keeps every divisor at 0.5 or more, so no quotient divides by zero.
        Jimage divisor = (Jimage) plain.abs().plus(0.5), intelDivisor = (Jimage) intel.abs().plus(0.5);
        assertNear((Jimage) plain.divide(divisor), (Jimage) intel.divide(intelDivisor), 1e-6);
        // A 6x5 divisor view starting at (1,1) divides the full 8x6 numerator.
        Jimage quotient = (Jimage) intel.divide(intelDivisor.subImage(1, 1, 6, 5));
        assertNear((Jimage) plain.divide(divisor.subImage(1, 1, 6, 5)), quotient, 1e-6);
        // Pins the alignment: quotient pixel (2,3) must use divisor pixel (3,4), one column and
        // one row further on, because the view starts at (1,1).
        assertEquals(plain.fpixel(2, 3, 1) / divisor.fpixel(3, 4, 1), quotient.fpixel(2, 3, 1), 1e-6);
        // A separate 6x5 image rather than a view serves as divisor; both classes must handle the
        // smaller operand the same way.
        Jimage smaller = new IntelFImage(divisor.getScaledInstance(6, 5));
        assertNear((Jimage) plain.divide(smaller), (Jimage) intel.divide(smaller), 1e-6);
    }

    @Test
    public void intelBImageAgreesWithByteImage() {
        ByteImage plain = bytes(8, 6, 3);
        IntelBImage intel = new IntelBImage(plain);
        // Byte results may differ by two STEPs.
        agree(plain, intel, 2 * STEP);
        assertNear((Jimage) plain.times(2.0), intel.shift(1), 0);
        assertNear((Jimage) plain.times(4.0), (Jimage) intel.times(4.0), STEP); // bright pixels saturate
        // getScaledInstanceIntel is compared with the plain shrink and allowed three STEPs.
        assertNear(plain.getScaledInstance(3, 2), intel.getScaledInstanceIntel(3, 2), 3 * STEP);
    }

    @Test
    public void bilinearFromQuad() {
        IntelBImage intel = new IntelBImage(8, 6, 1);
        // The ramp 8x - 6y spans -30 to 56 for x up to 7 and y up to 5, which fits in a byte.
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 6; y++)
                intel.setPixel(x, y, 0, (byte) (8 * x - 6 * y));
        // The corners are the four extreme pixel centres, so resampling to 8x6 must reproduce the
        // image exactly.
        double[][] corners = {{0, 0}, {7, 0}, {7, 5}, {0, 5}};
        assertNear(intel, intel.BilinearFromQuad(8, 6, corners), 0);
        // the top-left quarter, enlarged: a ramp stays a ramp
        double[][] quarter = {{0, 0}, {3.5, 0}, {3.5, 2.5}, {0, 2.5}};
        // Output pixel (x,y) maps to source (3.5x/15, 2.5y/11). For example, (15,11) lands on
        // (3.5,2.5), giving 28 - 15 = 13, which is checked within half a level.
        IntelBImage big = intel.BilinearFromQuad(16, 12, quarter);
        assertEquals(16, big.width);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 12; y++)
                assertEquals(8 * 3.5 * x / 15 - 6 * 2.5 * y / 11, big.bpixel(x, y, 0), 0.5);
    }
}
