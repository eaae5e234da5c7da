/*
 * Holds float image planes and hands pixel arithmetic, norms, reciprocals and convolutions to
 * native routines from the IntelJIPL library, falling back to the FloatImage superclass for small
 * overlaps and for operand types it does not handle. Each native call receives ImageTransfer
 * descriptors built from a width, a height, a plane array, a start offset and a scan line length.
 * Views made by subImage or getPlane are therefore read in place without packing. Results are
 * written into fresh compact planes, whose scan line equals their width and whose offset is 0, and
 * are wrapped in a new IntelFImage. The static initializer loads the library before any native
 * method can run.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.util.VArith;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

/**
 * CLASS IntelFImage. This class is a small variation on its base class FloatImage: <BR>
 * It is the <I>image-server</I> for those images kept in float format, and for which the intel library
 * is used for all pixel-level computations.
 */
public class IntelFImage extends FloatImage {

  static {
    // Runs once when the class is initialized; if the library cannot be found, loadLibrary throws
    // an UnsatisfiedLinkError and the class cannot be used.
    System.loadLibrary("IntelJIPL");
  }// static

  /**
   * Creates an empty IntelFImage of the given size
   * @param x int; width
   * @param y int; height
   * @param z int; number of planes (at least 1)
   */
  public IntelFImage(int x, int y, int z) {
    // A plane count below 1 is raised to 1, so new IntelFImage(4, 3, 0) still holds one plane of
    // 12 floats.
    z = z < 1 ? 1 : z;
    // Planes are laid out row after row with no padding, which is why the scan line length equals
    // the width and the start offset is 0.
    this.data = new float[z][x * y];
    this.startindata = 0;
    this.planes = z;
    this.width = x;
    this.scanlinelength = x;
    this.height = y;
  }

  /**
    Creates a new IntelFImage object from a specified Jimage
    * @param src Jimage
    */
  public IntelFImage(Jimage src) {
    super();
    // A FloatImage source is not copied: its plane arrays, offset and scan line are shared, so
    // later writes through either image show in both.
    if (src instanceof FloatImage) {
      this.data = ( (FloatImage) src).data;
      this.startindata = ( (FloatImage) src).startindata;
      this.planes = src.planes;
      this.width = src.width;
      this.height = src.height;
      this.scanlinelength = ( (FloatImage) src).scanlinelength;
    }
    else {
      // Any other Jimage is copied pixel by pixel through fpixel into compact planes, with yoff
      // stepping by the width so pixel (x, y) lands at y * width + x.
      this.data = new float[src.planes][src.width * src.height];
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
            data[z][yoff + x] = src.fpixel(x, y, z);
          }
        }
      }
    }
  }

  /**
   * Builds a zero-size placeholder with the given number of one-element planes; oneOfThese uses it
   * to give an empty image of the same class and plane count.
   */
  public IntelFImage(int plane) {
    this.data = new float[plane][1];
    this.startindata = 0;
    this.planes = this.data.length;
    this.width = this.height = this.scanlinelength = 0;
  }

  public Jimage oneOfThese() {
    return new IntelFImage(this.planes);
  }

  /**
   * Upper level constructor
   * @param d float[][]; the data
   * @param dx int; width
   * @param dy int; height
   * @param linewidth  int; scan line length
   * @param start int; where to start in the data
   */

  public IntelFImage(float[][] d, int dx, int dy, int linewidth, int start) {
    // Wraps the given arrays without copying; the plane count comes from d.length, and start with
    // linewidth lets the image describe a region of a larger array, as subImage does.
    this.data = d;
    this.startindata = start;
    this.planes = this.data.length;
    this.scanlinelength = linewidth;
    this.width = dx;
    this.height = dy;
  }

  /**
   * Upper level constructor
   * @param d float[][]; the data
   * @param dx int; width
   * @param dy int; height
   */

  public IntelFImage(float[][] d, int dx, int dy) {
    this.data = d;
    this.startindata = 0;
    this.planes = this.data.length;
    this.scanlinelength = dx;
    this.width = dx;
    this.height = dy;
  }

  /**
   * Most operations use this to wrap freshly computed compact planes, so the scan line is set to
   * dx and the offset to 0.
   */
  public FloatImage MkIntelFImage(float[][] d, int dx, int dy) {
    return new IntelFImage(d, dx, dy, dx, 0);
  }

  public FloatImage MkIntelFImage(int plane) {
    return MkIntelFImage(new float[plane][1], 0, 0);
  }

  /**
   * Gives a new all-zero image of the same size and plane count; no pixels are copied from this
   * image.
   */
  public FloatImage replica() {
    return MkIntelFImage(new float[this.planes][this.width * this.height], this.width,
                         this.height);
  }

  /**
   * Allocates one compact width * height plane per plane of this image, without filling them.
   */
  float[][] newData() {
    float[][] newdata = new float[this.planes][];
    for (int plane = 0; plane < this.planes; plane++) {
      newdata[plane] = new float[this.height * this.width];
    }
    return newdata;
  }


  /**
   * Returns a view that shares this image's planes: only the start offset, taken from pa, and the
   * size change, and the parent scan line is kept so rows still step over the full parent width.
   */
  public Jimage subImage(int x, int y, int dx, int dy) {
    return new IntelFImage( (float[][]) this.data, dx, dy, this.scanlinelength, pa(x, y));
  }


  /**
   * Combines this image with another pixel by pixel over their overlap, the smaller width by the
   * smaller height, so 640x480 with 320x500 gives 320x480. Overlaps under 20 pixels go to the
   * superclass, and the loops index b's planes by this image's plane numbers, so b needs at least
   * as many planes.
   */
  public synchronized Universal Inject(Universal b, Doperator op) {
    // Rows stay null until each plane's result buffer is assigned in the loop.
    float[][] newdata = new float[this.planes][];
    int OP = Doperator.Encode(op);
    // Every operator code except 5 goes straight to the native dyad; code 5 is handled below, and
    // only when b is also an IntelFImage.
    if (b instanceof FloatImage && OP != 5) {
      FloatImage ji = (FloatImage) b;
      int mw = (this.width < ji.width ? this.width : ji.width); // min (this.width, ji.width);
      int mh = (this.height < ji.height ? this.height : ji.height);
      if (mw * mh < 20) {
        return super.Inject(b, op);
      }
      for (int plane = 0; plane < this.planes; plane++) {
        float[] np = new float[mw * mh];
        newdata[plane] = np;
        ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane],
                                            this.startindata,
                                            this.scanlinelength);
        ImageTransfer y = new ImageTransfer(ji.width, ji.height, ji.data[plane],
                                            ji.startindata,
                                            ji.scanlinelength);
        // The destination is a compact mw by mh buffer, so its scan line is mw and it starts at 0.
        ImageTransfer z = new ImageTransfer(mw, mh, np, 0, mw);
        intelDyad(OP, x, y, z);
      }
      return new IntelFImage(newdata, mw, mh);
    }
    else if (b instanceof IntelFImage && OP == 5) {
      IntelFImage ji = (IntelFImage) b;
      int mw = (this.width < ji.width ? this.width : ji.width); // min (this.width, ji.width);
      int mh = (this.height < ji.height ? this.height : ji.height);
      if (mw * mh < 20) {
        return super.Inject(b, op);
      }
      // VArith.Div3 gets bare plane arrays with no offset or stride, so it is used only when
      // neither image reports isROI() and the sizes match; other cases multiply by the reciprocal
      // through the native path, which honours offsets and scan lines.
      if (this.isROI() || ji.isROI() || this.width != ji.width || this.height != ji.height) {
        FloatImage inverse = (FloatImage) ji.recip();
        float[] np;
        for (int plane = 0; plane < this.planes; plane++) {
          // recip returns compact planes of b's size, so its buffer can take the product only when
          // its scan line equals mw; otherwise a new mw * mh buffer is used. When reused, the
          // reciprocal plane is overwritten by the result.
          if (inverse.startindata != 0 || inverse.scanlinelength != mw) {
            np = new float[mw * mh];
          }
          else {
            np = inverse.data[plane];
          }
          newdata[plane] = np;
          ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane],
                                              this.startindata,
                                              this.scanlinelength);
          ImageTransfer y = new ImageTransfer(inverse.width, inverse.height, inverse.data[plane],
              inverse.startindata, inverse.scanlinelength);
          ImageTransfer z = new ImageTransfer(mw, mh, np, 0, mw);
          intelDyad(Doperator.TIMES_code, x, y, z);
        }
      }
      else {
        for (int plane = 0; plane < this.planes; plane++) {
          float[] np = new float[mw * mh];
          newdata[plane] = np;
          VArith.Div3(this.data[plane], ji.data[plane], np);
        }
      }
      return new IntelFImage(newdata, mw, mh);
    }
    // Any other operand, or code 5 with a FloatImage that is not an IntelFImage, is left to
    // FloatImage.Inject.
    return super.Inject(b, op);
  }

  public Jimage recip() {
    float[][] newdata = new float[this.planes][];
    for (int plane = 0; plane < this.planes; plane++) {
      int i, j;
      if (this.startindata != 0 || this.width != this.scanlinelength) {
        float[] np = new float[this.width * this.height];
        float[] ad = this.data[plane];
        for (j = 0; j < this.height; j++) {
          int newoff = j * this.width;
          for (i = 0; i < this.width; i++) {
            np[i + newoff] = ad[this.startindata + j * this.scanlinelength + i];
          }
        }
        newdata[plane] = VArith.recip(np);
      }
      else {
        // A compact plane is handed to VArith.recip directly, without a copy.
        newdata[plane] = VArith.recip(this.data[plane]);
      }
    }
    return new IntelFImage(newdata, this.width, this.height);
  }

  /**
   * Scalar operands go to the native scalar routine for every plane, image operands go to Inject,
   * and anything else yields Universal.undefinedValue.
   */
  Universal dyad(Universal b, Doperator op) {
    if (b instanceof Numeric) {
      float[][] newdata = new float[this.planes][this.width *
          this.height];
      float f = ( (Numeric) b).floatValue();
      for (int plane = 0; plane < this.planes; plane++) {
        float[] np = newdata[plane];
        ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane],
                                            this.startindata,
                                            this.scanlinelength);
        ImageTransfer z = new ImageTransfer(this.width, this.height, np, 0, this.width);
        float c = f;
        intelFscalar(Doperator.Encode(op), x, c, z);
      }
      return MkIntelFImage(newdata, this.width, this.height);
    }
    else if (b instanceof Jimage) {
      return Inject(b, op);
    }
    return Universal.undefinedValue;
  }


  /**
   * Sums the native L1 norm of each plane, accumulating in double before narrowing to float.
   */
  public float l1Norm() {
    double total = 0;
    for (int plane = 0; plane < this.planes; plane++) {
      ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane], this.startindata,
                                          this.scanlinelength);
      total += intelNorm(x, 1);
    }
    return (float) total;
  }

  /**
   * Combines per-plane L2 norms as the square root of the sum of their squares, so planes with
   * norms 3 and 4 give 5.
   */
  public float l2Norm() {
    double total = 0;
    for (int plane = 0; plane < this.planes; plane++) {
      ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane], this.startindata,
                                          this.scanlinelength);
      double n = intelNorm(x, 2);
      total += n * n;
    }
    return (float) Math.sqrt(total);
  }


  public Universal divide(Universal b) {
    return dyad(b, Doperator.DIVIDE);
  }

  public Universal minus(Universal b) {
    return dyad(b, Doperator.MINUS);
  }

  public Universal plus(Universal b) {
    return dyad(b, Doperator.PLUS);
  }

  public Universal times(Universal b) {
    return dyad(b, Doperator.TIMES);
  }

  /**
   * Java-only counterpart of times: each pixel read through fpixel is scaled by c, clamped with
   * fsaturate and passed through fpixelTospixel before it is stored. Image operands go to the
   * superclass Inject rather than the native path.
   */
  public Universal slowtimes(Universal b) {
    if (b instanceof Numeric) {
      float[][] newdata = new float[this.planes][];
      float c = ( (Numeric) b).floatValue();
      for (int plane = 0; plane < this.planes; plane++) {
        newdata[plane] = new float[this.height * this.width];
        float np[] = newdata[plane];
        int i, j;
        int k = 0;
        for (i = 0; i < this.height; i++)
          for (j = 0; j < this.width; j++) {
            np[k++] = Jimage.fpixelTospixel(Jimage.fsaturate(fpixel(j, i, plane) * c));
          }
      }
      return MkIntelFImage(newdata, this.width, this.height);
    }
    else if (b instanceof Jimage) {
      return super.Inject(b, Doperator.TIMES);
    }
    return Universal.undefinedValue;
  }

  /**
   * Returns this image itself when it has one plane and plane 0 is asked for; otherwise it returns
   * a one-plane wrapper that shares plane k's array, offset and scan line, so writes to it change
   * this image. k must be a valid plane index.
   */
  public Jimage getPlane(int k) {
    if (this.planes == 1 && k == 0) {
      return this;
    }
    FloatImage i = new IntelFImage(1);
    i.data[0] = this.data[k];
    i.startindata = this.startindata;
    i.scanlinelength = this.scanlinelength;
    i.width = this.width;
    i.height = this.height;
    return i;
  }

  /**
   * A one-dimensional kernel is applied separably, along rows and along columns.
   */
  public Jimage convolve(double[] k) {
    return sepconvolve(k);
  }

  /**
   * The same float copy of k is passed as both the row and the column kernel; the output keeps the
   * source size and is compact.
   */
  public Jimage sepconvolve(double[] k) {
    int plane;
    int newwidth = this.width;
    int newheight = this.height;
    float allnewdata[][] = new float[this.planes][];
    float[] newdata;
    int i;
    float[] floatkernel = new float[k.length];
    for (i = 0; i < k.length; i++) {
      float f = (float) k[i];
      floatkernel[i] = f;
    }
    for (plane = 0; plane < this.planes; plane++) {
      newdata = new float[newwidth * newheight];
      allnewdata[plane] = newdata;
      ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane],
                                          this.startindata,
                                          this.scanlinelength);
      ImageTransfer z = new ImageTransfer(this.width, this.height, newdata, 0, this.width);
      intelsepconvolve(x, z, floatkernel, floatkernel, k.length, k.length);
    }
    return MkIntelFImage(allnewdata, newwidth, newheight);
  }

  /**
    * An implementation of convol w/o fft
    * @param kernel double[][]; kernel[y][x]
    * @return Jimage
    */

  public synchronized Jimage convolve(double[][] kernel) {

    // The kernel is taken as rectangular, with its width read from the first row; a shorter later
    // row raises an exception in the copy below.
    int Kx = kernel[0].length;
    int Ky = kernel.length;
    int i, j, k, plane;

    int newwidth = this.width;
    int newheight = this.height;
    float[] newdata;
    float allnewdata[][] = new float[this.planes][];

    float f;
    float[] floatkernel = new float[Kx * Ky];

    // Flattens the kernel column by column: x is the outer loop, so entry k is kernel[k % Ky][k /
    // Ky]; for Ky = 2, entries 0, 1 and 2 come from kernel[0][0], kernel[1][0] and kernel[0][1].
    try {
      for (i = 0, k = 0; i < Kx; i++)
        for (j = 0; j < Ky; j++) {
          f = (float) kernel[j][i];
        floatkernel[k++] = f;
      }
    }
    catch (Exception E) {
      // A failed conversion is only printed; entries not yet copied stay 0 and the convolution
      // goes ahead.
      System.err.print("In IntelFImage.convolve [kernel conversion ]" + E);
    }

    try {
      for (plane = 0; plane < this.planes; plane++) {
        newdata = new float[newwidth * newheight];
        allnewdata[plane] = newdata;
        ImageTransfer x = new ImageTransfer(this.width, this.height, this.data[plane],
                                            this.startindata,
                                            this.scanlinelength);
        ImageTransfer z = new ImageTransfer(this.width, this.height, newdata, 0, this.width);
        intelconvolve(x, z, floatkernel, Kx, Ky);
      }
    }
    catch (Exception E) {
      System.err.print("In IntelFImage.convolve(float [][]) " + E);
      // Any failure during the native convolution prints the exception and ends the whole JVM with
      // status 1.
      System.exit(1);
    }
    return MkIntelFImage(allnewdata, newwidth, newheight);
  }

  /** Scaling is done through an IntelImage copy. */
  public Jimage getScaledInstance(int nwidth, int nheight) {
    // A request for the same size returns this image itself, not a copy.
    if (nwidth == this.width && nheight == this.height) {
      return this;
    }
    // Other sizes are scaled through a short IntelImage copy, so values are read with spixel into
    // short planes and read back with fpixel by the Jimage constructor.
    return new IntelFImage(new IntelImage(this).getScaledInstance(nwidth, nheight));
  }

  /**
   * Each native routine reads from ImageTransfer descriptors of plane, size, offset and scan line,
   * and the void ones write their result into dst.
   */
  static native void intelsq(ImageTransfer src, ImageTransfer dst);

  /**
   * Returns the norm of one plane; the calls above pass 1 or 2.
   */
  static native double intelNorm(ImageTransfer src, int norm);

  static native void intelsepconvolve(ImageTransfer src, ImageTransfer dst,
                                      float[] rowKernel, float[] colKernel, int rowLength, int colLength);

  /**
   * op is the code from Doperator.Encode; a and b are read over the region that dst describes.
   */
  static native void intelDyad(int op, ImageTransfer a, ImageTransfer b, ImageTransfer dst);

  static native void intelconvolve(ImageTransfer src, ImageTransfer dst, float[] kernel, int kx,
                                   int ky);

  static native void intelFscalar(int op, ImageTransfer src, float scalar, ImageTransfer dst);

}
