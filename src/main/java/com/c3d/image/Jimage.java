/*
 * An abstract planar image: subclasses store the pixels and supply per-pixel access, setPixel,
 * oneOfThese, getPlane, subImage, sum, abs and matrix convolution, and the code here builds shared
 * operations on top of them. Those operations are pixel-code conversion, packed RGB, separable
 * convolution, resampling, norms, colour-space twists and JPEG output. Reading a file makes this
 * object the ImageConsumer of the decoded image, so a concrete subclass must implement
 * setDimensions and setPixels to receive the data. Each plane also counts as one element when the
 * image is used as a structure.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.structured.Struct;
import com.c3d.structured.Subscriptable;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Planar image: planes of width x height pixels.
 * Pixels are coded four ways:
 * f float, nominal -1..1 with 0 mid grey;
 * s short, f*2048 (-2048..2047);
 * b byte, f*128 (-128..127);
 * u int, b+128 (0..255), a colour model's 8 bit value.
 */
public abstract class Jimage implements Universal, Struct, Subscriptable, ImageConsumer, Cloneable {
    /**
     * Extents used as loop bounds by every whole-image method here; cardinality is their product.
     */
    public int width, height, planes;

    /**
     * Rows give Y, U, V from R, G, B; the Y row sums to 1 and the U and V rows to 0, so a grey
     * input keeps its level with U = V = 0.
     */
    static final double[][] rgb2yuv = {{.299d, .587d, .114d},
                                       {-.147d, -.289d, .436d},
                                       {.615d, -.515d, -.100d}};
    /**
     * With U = V = 0 every row yields Y, so grey maps back to R = G = B.
     */
    static final double[][] yuv2rgb = {{1d, 0d, 1.140d},
                                       {1d, -.395d, -.581d},
                                       {1d, 2.032d, 0d}};

    /*************************************************
     *      Pixel codes
     *************************************************/
    public static float fsaturate(float f) {
        return f < -1f ? -1f : f > 1f ? 1f : f;
    }

    public static short ssaturate(float s) {
        // Clamps before rounding, so 3000 becomes 2047 and -5000 becomes -2048.
        return (short) Math.round(s < -2048f ? -2048f : s > 2047f ? 2047f : s);
    }

    public static byte bsaturate(float b) {
        return (byte) Math.round(b < -128f ? -128f : b > 127f ? 127f : b);
    }

    public static float spixelTofpixel(int s) {
        // The short cast wraps any int outside 16 bits before scaling; 1024 gives 0.5.
        return (short) s / 2048f;
    }

    // short range only: kernels above 1.0 pass through here
    public static short fpixelTospixel(float f) {
        // The clamp uses the full short range, so f = 2 keeps 4096 instead of saturating at 2047.
        float s = f * 2048f;
        return (short) Math.round(s < Short.MIN_VALUE ? Short.MIN_VALUE : s > Short.MAX_VALUE ? Short.MAX_VALUE : s);
    }

    public static float upixelTofpixel(int u) {
        // 0 maps to -1 and 255 to 127/128, about 0.992.
        return (u - 128) / 128f;
    }

    public static short upixelTospixel(int u) {
        // The factor 16 is 2048/128, the ratio of the short and byte scales; 0 gives -2048.
        return (short) ((u - 128) * 16);
    }

    public static byte upixelTobpixel(int u) {
        return (byte) (u - 128);
    }

    public static int spixelToupixel(int s) {
        // The trip through bsaturate keeps the result in 0..255: 2047/16 = 127.94 clamps to 127,
        // giving 255.
        return spixelTobpixel((short) s) + 128;
    }

    public static byte spixelTobpixel(short s) {
        return bsaturate(s / 16f);
    }

    public static short bpixelTospixel(short b) {
        return (short) (b * 16);
    }

    public static float bpixelTofpixel(byte b) {
        return b / 128f;
    }

    public static int bpixelToupixel(byte b) {
        return b + 128;
    }

    public static byte fpixelTobpixel(float f) {
        // f = 1 gives 128, which clamps to 127.
        return bsaturate(f * 128f);
    }

    public static int fpixelToupixel(float f) {
        return fpixelTobpixel(f) + 128;
    }

    /*************************************************
     *      What every image class holds
     *************************************************/
    public abstract float fpixel(int x, int y, int plane);

    public abstract short spixel(int x, int y, int plane);

    public abstract byte bpixel(int x, int y, int plane);

    public abstract int upixel(int x, int y, int plane);

    public abstract Universal Upixel(int x, int y, int plane);

    public abstract void setPixel(int x, int y, int z, double p);

    public abstract Jimage oneOfThese();

    public abstract Jimage subImage(int x, int y, int dx, int dy);

    public abstract Jimage getPlane(int k);

    public abstract float sum(int z);

    public abstract Jimage abs();

    public abstract Jimage convolve(double[][] kernel);

    // packed opaque rgb pixel value; grey for images without three planes
    public int rgbpixel(int x, int y) {
        // Three planes pack as R, G, B; otherwise plane 0 is copied into all three channels, so
        // 0x80 becomes 0x808080, and the alpha byte is set in both cases.
        if (planes == 3)
            return upixel(x, y, 0) << 16 | upixel(x, y, 1) << 8 | upixel(x, y, 2) | 0xFF000000;
        return upixel(x, y, 0) * 0x010101 | 0xFF000000;
    }

    /**
     * Separable convolution: the same kernel along rows and columns
     */
    public Jimage convolve(double[] k) {
        // Outer product of k with itself: {.25, .5, .25} gives a 3x3 kernel with .25 at the centre
        // and .0625 at the corners.
        double[][] kernel = new double[k.length][k.length];
        for (int j = 0; j < k.length; j++)
            for (int i = 0; i < k.length; i++)
                kernel[j][i] = k[j] * k[i];
        return convolve(kernel);
    }

    public Jimage getScaledInstance(int nwidth, int nheight) {
        return getScaledInstance(nwidth, nheight, planes);
    }

    /**
     * Resamples along x, y and planes: shrinking averages the pixels
     * each new pixel covers, enlarging interpolates linearly.
     */
    public Jimage getScaledInstance(int nwidth, int nheight, int nplanes) {
        // taps fills these with the first source index of each new pixel along x, y and planes.
        int[] fx = new int[nwidth], fy = new int[nheight], fz = new int[nplanes];
        double[][] wx = taps(width, nwidth, fx), wy = taps(height, nheight, fy), wz = taps(planes, nplanes, fz);
        // Each output plane comes from plane 0's oneOfThese and is then sized by setDimensions.
        Jimage one = getPlane(0);
        Jimage res = null;
        for (int z = 0; z < nplanes; z++) {
            Jimage plane = one.oneOfThese();
            plane.setDimensions(nwidth, nheight);
            for (int x = 0; x < nwidth; x++)
                for (int y = 0; y < nheight; y++) {
                    double t = 0;
                    for (int k = 0; k < wz[z].length; k++) {
                        // Clamps the plane index, because enlarging taps can start at -1 or reach
                        // the plane count.
                        int p = Math.min(planes - 1, Math.max(0, fz[z] + k));
                        for (int j = 0; j < wy[y].length; j++)
                            for (int i = 0; i < wx[x].length; i++)
                                t += wz[z][k] * wy[y][j] * wx[x][i] * fpixel(fx[x] + i, fy[y] + j, p);
                    }
                    plane.setPixel(x, y, 0, t);
                }
            // Planes are joined in order through concat, starting from the first one built.
            res = (res == null) ? plane : (Jimage) res.concat(plane);
        }
        return res;
    }

    // weights of the source pixels first[d].. for each of n new pixels along one axis of m
    static double[][] taps(int m, int n, int[] first) {
        double[][] w = new double[n][];
        for (int d = 0; d < n; d++) {
            // Shrinking: each new pixel averages its own run of sources. For m = 10 and n = 4 the
            // runs are 0..1, 2..4, 5..6 and 7..9, and the max keeps every run at least one wide.
            if (n <= m) {
                int lo = d * m / n, hi = Math.max(lo + 1, (d + 1) * m / n);
                first[d] = lo;
                w[d] = new double[hi - lo];
                java.util.Arrays.fill(w[d], 1d / (hi - lo));
            } else {
                // Enlarging maps pixel centres. For m = 2 and n = 4, d = 0 gives pos = -0.25, so
                // first = -1 with weights .25 and .75, and d = 3 gives pos = 1.25, so the taps are
                // 1 and 2.
                double pos = (d + 0.5) * m / n - 0.5;
                first[d] = (int) Math.floor(pos);
                double t = pos - first[d];
                w[d] = new double[]{1 - t, t};
            }
        }
        return w;
    }

    public Jimage sqr() {
        // Squares by multiplying the image by itself through times.
        return (Jimage) times(this);
    }

    public float l1Norm() {
        // Accumulates in double so many small terms do not lose precision.
        double total = 0;
        for (int z = 0; z < planes; z++)
            for (int x = 0; x < width; x++)
                for (int y = 0; y < height; y++)
                    total += Math.abs(fpixel(x, y, z));
        return (float) total;
    }

    public float l2Norm() {
        double total = 0;
        for (int z = 0; z < planes; z++)
            for (int x = 0; x < width; x++)
                for (int y = 0; y < height; y++)
                    total += fpixel(x, y, z) * fpixel(x, y, z);
        return (float) Math.sqrt(total);
    }

    public Jimage RGB2YUV() {
        return new ColourTwist(rgb2yuv).apply(this);
    }

    public Jimage YUV2RGB() {
        return new ColourTwist(yuv2rgb).apply(this);
    }

    /*************************************************
     *      Files
     *************************************************/

    /**
     * Fills this image from an image file, through its
     * setDimensions and setPixels.
     */
    public void getImage(String file) throws IOException {
        // ImageIO.read returns null when no installed reader accepts the file.
        BufferedImage im = ImageIO.read(new File(file));
        if (im == null) throw new IOException("not a readable image: " + file);
        // startProduction drives this object's ImageConsumer callbacks, delivering dimensions and
        // pixels.
        im.getSource().startProduction(this);
    }

    /**
     * @param quality in percent
     */
    public void putJPEGImage(String file, int quality) throws IOException {
        // TYPE_INT_RGB ignores the alpha byte that rgbpixel sets.
        BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                im.setRGB(x, y, rgbpixel(x, y));
        // next() throws NoSuchElementException if no JPEG writer is installed.
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam p = w.getDefaultWriteParam();
        // Explicit mode must be set before setCompressionQuality, which otherwise throws; a
        // quality of 75 becomes 0.75.
        p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        p.setCompressionQuality(quality / 100f);
        // The resources close in reverse order, image stream before file stream, and finally
        // disposes the writer even when writing fails.
        try (FileOutputStream f = new FileOutputStream(file);
             ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            w.setOutput(out);
            // No metadata or thumbnails are passed, so the writer uses its defaults.
            w.write(null, new IIOImage(im, null, null), p);
        } finally {
            w.dispose();
        }
    }

    /*************************************************
     *      Universal, Struct, Subscriptable
     *************************************************/
    public Universal subscript(int k) {
        return getPlane(k);
    }

    public Universal subscript(Universal u) {
        // Only Numeric indices are accepted, truncated by intValue; anything else yields
        // undefinedValue.
        if (u instanceof Numeric) return subscript(((Numeric) u).intValue());
        return undefinedValue;
    }

    public int arity() {
        return planes;
    }

    public Numeric numberOfElements() {
        return new Numeric(planes);
    }

    public double cardinality() {
        // Computed in double so large extents, such as 40000x40000x3, cannot overflow int.
        return (double) width * height * planes;
    }

    public Enumeration members() {
        Vector<Jimage> v = new Vector<>();
        for (int k = 0; k < planes; k++) v.addElement(getPlane(k));
        return v.elements();
    }

    // folds d over the planes
    public Universal reduce(Doperator d) {
        // With a single plane, d is never called and plane 0 is returned as it is.
        Universal r = getPlane(0);
        for (int k = 1; k < planes; k++) r = d.apply(r, getPlane(k));
        return r;
    }

    public Universal plus(double scalar) {
        return plus(new Numeric(scalar));
    }

    public Universal minus(double scalar) {
        return minus(new Numeric(scalar));
    }

    public Universal times(double scalar) {
        return times(new Numeric(scalar));
    }

    public Universal divide(double scalar) {
        return divide(new Numeric(scalar));
    }

    // mean over the planes of the sum of absolute pixel values
    public float fmodulus() {
        return l1Norm() / planes;
    }

    public Numeric modulus() {
        return new Numeric(fmodulus());
    }

    public boolean lessthan(Universal u) {
        // Images are ordered by mean per-plane L1 norm, so equal norms compare as not less.
        return fmodulus() < u.fmodulus();
    }

    public String toString(char code) {
        // The code argument is ignored; the result looks like com.c3d.image.X[320x240x3].
        return getClass().getName() + "[" + width + "x" + height + "x" + planes + "]";
    }

    /*************************************************
     *      ImageConsumer
     *************************************************/
    public void setProperties(Hashtable props) {
    }

    /**
     * Not kept; each setPixels call receives the model with its pixels.
     */
    public void setColorModel(ColorModel model) {
    }

    public void setHints(int hints) {
    }

    /**
     * The completion status, including error statuses, is ignored.
     */
    public void imageComplete(int status) {
    }
}
