/*
 * Holds images as short planes and hands pixel arithmetic, shifts, convolution, absolute values
 * and resizing to native routines from IntelJIPL, falling back to ShortImage for other cases.
 * Native calls take ImageTransfer descriptors of a plane array with its size, start offset and
 * scan line, so views made by subImage or getPlane are read in place. Results go into compact
 * planes wrapped by MkIntelImage. Float scalars and kernel weights are turned into shorts through
 * fpixelTospixel, except the TIMES scalar, which has its own scaling.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

/**
 * <H3>CLASS IntelImage.</H3> Is the subclass of ShortImage for those images using the intel (MMX)
 * libraries for all pixel-level computations.<PRE>
 **/
public class IntelImage extends ShortImage {

   static {
       System.loadLibrary("IntelJIPL");
   }//static

    /**
     Creates a new IntelImage from a specified Jimage
     * @param src Jimage
     */
    public IntelImage(Jimage src) {
        // Always copies, even from another ShortImage: every pixel is read through spixel into
        // compact planes laid out row after row.
        super();
        this.data = new short[src.planes][src.width * src.height];
        this.startindata = 0;
        this.planes = src.planes;
        this.width = src.width;
        this.height = src.height;
        this.scanlinelength = this.width;
        int yoff, x, y;
        for (int z = 0; z < this.planes; z++) {
            yoff = 0;
            for (y = 0; y < this.height; y++, yoff += this.width) {
                for (x = 0; x < this.width; x++) {
                    this.data[z][yoff + x] = src.spixel(x, y, z);
                }
            }
        }
    }

    /**
     * Zero-size placeholder with three one-element planes.
     */
    public IntelImage() {
        this.data = new short[3][1];
        this.startindata = 0;
        this.planes = this.data.length;
        this.width = this.height = this.scanlinelength = 0;
    }

    /**
     * Zero-size placeholder with the given plane count; oneOfThese and MkIntelImage(int) build
     * this shape.
     */
    public IntelImage(int plane) {
        this.data = new short[plane][1];
        this.startindata = 0;
        this.planes = this.data.length;
        this.width = this.height = this.scanlinelength = 0;
    }

    public Jimage oneOfThese() {
        return new IntelImage(this.planes);
    }

    /**
     * Wraps d without copying; start and linewidth let it describe a region of a larger array, as
     * subImage does.
     */
    public IntelImage(short[][] d, int dx, int dy, int linewidth, int start) {
        this.data = d;
        this.startindata = start;
        this.planes = this.data.length;
        this.scanlinelength = linewidth;
        this.width = dx;
        this.height = dy;
    }

    /**
     * Unlike the float class, z is not clamped, so z must be at least 1 for the image to hold
     * pixels.
     */
    public IntelImage(int x, int y, int z) {
        this.data = new short[z][x * y];
        this.startindata = 0;
        this.planes = z;
        this.width = x;
        this.scanlinelength = x;
        this.height = y;
    }

    /**
     * Clones this object so its class and other fields carry over, then gives it a fresh
     * one-element plane array and points slot 0 at plane k, so the result shares that plane's
     * pixels. If cloning is not supported, a placeholder IntelImage is used instead.
     */
    public Jimage getPlane(int k) {
        ShortImage i;
        try {
            i = (ShortImage) clone();
            i.data = new short[1][1];
        }
        catch (CloneNotSupportedException e) {
            i = new IntelImage(1);
        }
        i.data[0] = this.data[k];
        i.startindata = this.startindata;
        i.scanlinelength = this.scanlinelength;
        i.width = this.width;
        i.height = this.height;
        // Set explicitly because the clone keeps this image's plane count.
        i.planes = 1;
        return i;
    }

    /**
     * Wraps compact result planes with scan line dx and offset 0.
     */
    public ShortImage MkIntelImage(short[][] d, int dx, int dy) {
        return new IntelImage(d, dx, dy, dx, 0);
    }

    public ShortImage MkIntelImage(int plane) {
        return MkIntelImage(new short[plane][1], 0, 0);
    }

    /**
     * New zero-filled image of the same size and plane count; no pixels are copied.
     */
    public ShortImage replica() {
        return MkIntelImage(new short[this.planes][this.width * this.height], this.width,
                            this.height);
    }

    /**
     * View that shares this image's planes and parent scan line and starts at offset pa(x, y).
     */
    public Jimage subImage(int x, int y, int dx, int dy) {
        return new IntelImage(this.data, dx, dy, this.scanlinelength, pa(x, y));
    }


    /**
     * Combines with another ShortImage over the overlapping region, min width by min height,
     * through the native dyad; code 5 and non-ShortImage operands go to ShortImage.Inject. There
     * is no small-size fallback here, and b must have at least as many planes as this image.
     */
    public synchronized Universal Inject(Universal b, Doperator op) {
        short[][] newdata = newData();
        int OP = Doperator.Encode(op);
        if (b instanceof ShortImage && OP != 5) {
            ShortImage ji = (ShortImage) b;
            int mw = (this.width < ji.width ? this.width : ji.width); // min (this.width, ji.width);
            int mh = (this.height < ji.height ? this.height : ji.height);
            for (int plane = 0; plane < this.planes; plane++) {
                // Each plane from newData() is replaced by a compact mw * mh buffer, because the
                // result covers only the overlap.
                short[] np = new short[mw * mh];
                newdata[plane] = np;
                ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane],
                                                    this.startindata,
                                                    this.scanlinelength);
                ImageTransfer y = new ImageTransfer(ji.width, ji.height, ji.data[plane],
                                                    ji.startindata,
                                                    ji.scanlinelength);
                ImageTransfer z = new ImageTransfer(mw, mh, np, 0, mw);
                intelDyad(OP, x, y, z);
            }
            return MkIntelImage(newdata, mw, mh);
        }
        return super.Inject(b, op);
    }

    /**
     * Scalar operands go to the native scalar routine, images go to Inject, and anything else
     * yields Universal.undefinedValue.
     */
    synchronized Universal dyad(Universal b, Doperator op) {
        if (b instanceof Numeric) {
            short[][] newdata = newData();
            float f = ((Numeric) b).floatValue();
            int code = Doperator.Encode(op);
            for (int plane = 0; plane < this.planes; plane++) {
                short[] np = newdata[plane];
                ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane],
                                                    this.startindata,
                                                    this.scanlinelength);
                ImageTransfer z = new ImageTransfer(this.width, this.height, np, 0, this.width);
                // The scalar is normally converted with fpixelTospixel; for TIMES it is f * 0x1000
                // / 2 instead, so 1.5 becomes 3072 and 0.25 becomes 512. Values of f from 16
                // upward exceed Short.MAX_VALUE and wrap under the cast.
                short c = fpixelTospixel(f);
                if (op == Doperator.TIMES) {
                    c = (short) ((f * 0x1000) / 2.f);
                }
                intelscalar(code, x, c, z);
            }
            return MkIntelImage(newdata, this.width, this.height);
        }
        else if (b instanceof Jimage) {
            return Inject(b, op);
        }
        return Universal.undefinedValue;
    }

    /**
     * Native per-pixel shift by the given amount into dst; shift calls it.
     */
    static native void intelshift(ImageTransfer src, int shift, ImageTransfer dst);

    public Universal minus(Universal b) {
        return dyad(b, Doperator.MINUS);
    }

    public Universal plus(Universal b) {
        return dyad(b, Doperator.PLUS);
    }

    /**
     * Scalar multiplication is done in Java, not natively, and each product is clamped with
     * ssaturate.
     */
    public Universal times(Universal b) {
        if (b instanceof Numeric) {
            short[][] newdata = new short[this.planes][];
            float c = ((Numeric) b).floatValue();
            for (int plane = 0; plane < this.planes; plane++) {
                newdata[plane] = new short[this.height * this.width];
                short[] np = newdata[plane];
                int i, j;
                short dd[] = this.data[plane];
                // When isleaf() holds, the raw plane is read at the output index, walking from the
                // last pixel down; otherwise pixels are read through spixel row by row into
                // compact order.
                if (isleaf()) {
                    for (i = np.length - 1; i >= 0; i--) {
                        np[i] = ssaturate(dd[i] * c);
                    }
                }
                else {
                    int k = 0;
                    for (i = 0; i < this.height; i++)
                        for (j = 0; j < this.width; j++) {
                            np[k++] = ssaturate(spixel(j, i, plane) * c);
                        }

                }
            }
            return MkIntelImage(newdata, this.width, this.height);
        }
        else if (b instanceof Jimage) {
            // Image operands skip this class's Inject and go straight to ShortImage.Inject.
            return super.Inject(b, Doperator.TIMES);
        }
        return Universal.undefinedValue;
    }

    /**
     * Applies intelshift with amount i to every plane, writing into the compact planes from
     * newData().
     */
    public Jimage shift(int i) {
        short[][] newdata = newData();
        for (int plane = 0; plane < this.planes; plane++) {
            short[] np = newdata[plane];
            ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane],
                                                this.startindata,
                                                this.scanlinelength);
            ImageTransfer z = new ImageTransfer(this.width, this.height, np, 0, this.width);
            intelshift(x, i, z);
        }
        return MkIntelImage(newdata, this.width, this.height);
    }


    /**
     * An implementation of convol w/o fft
     * @param kernel double[][]; kernel[y][x]
     * @return Jimage
     */

    public synchronized Jimage convolve(double[][] kernel) {

        // The width is read from the first kernel row, and weights become ints through
        // fpixelTospixel, the same conversion used for pixel values.
        int Kx = kernel[0].length;
        int Ky = kernel.length;
        int i, j, k, plane;

        int newwidth = this.width;
        int newheight = this.height;
        short[] newdata;
        short allnewdata[][] = new short[this.planes][];

        float f;
        int[] intkernel = new int[Kx * Ky];

        // Flattens column by column, as the float class does: entry k is kernel[k % Ky][k / Ky].
        for (i = 0, k = 0; i < Kx; i++)
            for (j = 0; j < Ky; j++) {
                f = (float) kernel[j][i];
                intkernel[k++] = Jimage.fpixelTospixel(f);
            }

        for (plane = 0; plane < this.planes; plane++) {
            newdata = new short[newwidth * newheight];
            allnewdata[plane] = newdata;
            ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane],
                                                this.startindata,
                                                this.scanlinelength);
            ImageTransfer z = new ImageTransfer(this.width, this.height, newdata, 0, this.width);
            intelconvolve(x, z, intkernel, Kx, Ky);
        }
        return MkIntelImage(allnewdata, newwidth, newheight);
    }

    public Jimage convolve(double[] k) {
        return sepconvolve(k);
    }

    /**
     * Converts each weight with fpixelTospixel and passes the same int kernel for rows and
     * columns; the output keeps the source size and is compact.
     */
    public Jimage sepconvolve(double[] k) {
        int plane;
        int newwidth = this.width;
        int newheight = this.height;
        short allnewdata[][] = new short[this.planes][];
        short[] newdata;
        int i;
        int[] intkernel = new int[k.length];
        for (i = 0; i < k.length; i++) {
            float f = (float) k[i];
            intkernel[i] = Jimage.fpixelTospixel(f);
        }
        for (plane = 0; plane < this.planes; plane++) {
            newdata = new short[newwidth * newheight];
            allnewdata[plane] = newdata;
            ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane],
                                                this.startindata,
                                                this.scanlinelength);
            ImageTransfer z = new ImageTransfer(this.width, this.height, newdata, 0, this.width);
            intelsepconvolve(x, z, intkernel, intkernel, k.length, k.length);
        }
        return MkIntelImage(allnewdata, newwidth, newheight);
    }


    /**
     * Resizes through the native routine after mapping every value v to 0.48 v + 0.5 with times
     * and plus, then maps back with (v - 0.5) / 0.48, so a value of 1 goes in as 0.98 and a result
     * of 0.98 comes back as 1.
     */
    public Jimage getScaledInstance(int nwidth, int nheight) {
        // Destination planes are allocated at the new size, and the native resize writes into
        // them.
        short[][] newdata = new short[this.planes][nwidth * nheight];
        // shift pixel values into the positive range before resizing
        IntelImage pos = (IntelImage) times(0.48).plus(new Numeric(0.5));
        for (int z = 0; z < this.planes; z++) {
            ImageTransfer x = new ImageTransfer(this.width, this.height, pos.data[z],
                                                pos.startindata,
                                                pos.scanlinelength);
            ImageTransfer y = new ImageTransfer(nwidth, nheight, newdata[z], 0, nwidth);
            intelResize(x, y, this.width, this.height, nwidth, nheight);
        }
        Jimage res = (IntelImage) MkIntelImage(newdata, nwidth, nheight);
        Numeric minus05 = new Numeric(-0.5);
        res = (Jimage) res.plus(minus05);
        res = (Jimage) res.times(new Numeric(1 / 0.48));
        return res;
    }


    /**
     * Native absolute value of every plane, written into a new compact image of the same size.
     */
    public Jimage abs() {
        short[][] newdata;
        ShortImage t = new IntelImage(newdata = new short[this.planes][this.width * this.height],
                                      this.width, this.height,
                                      this.width, 0);
        for (int z = 0; z < this.planes; z++) {
            ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[z], this.startindata,
                                                this.scanlinelength);
            ImageTransfer y = new ImageTransfer(this.width, this.height, newdata[z], 0, this.width);
            intelAbs(x, y);
        }
        return t;
    }

    /**
     * Native routines read and write through ImageTransfer descriptors; op arguments take
     * Doperator.Encode codes, and kernels and scalars arrive already converted to ints or shorts.
     */
    static native void intelAbs(ImageTransfer src, ImageTransfer dst);

    static native void intelsq(ImageTransfer src, ImageTransfer dst);

    static native double intelNorm(ImageTransfer src, int norm);

    static native void intelResize(ImageTransfer src, ImageTransfer dst,
                                   int srcWidth, int srcHeight, int dstWidth, int dstHeight);

    static native void intelDyad(int op, ImageTransfer a, ImageTransfer b, ImageTransfer dst);

    static native void intelconvolve(ImageTransfer src, ImageTransfer dst, int[] kernel, int kx,
                                     int ky);

    static native void intelsepconvolve(ImageTransfer src, ImageTransfer dst,
                                        int[] rowKernel, int[] colKernel, int rowLength, int colLength);

    static native void intelscalar(int op, ImageTransfer src, short scalar, ImageTransfer dst);

}
