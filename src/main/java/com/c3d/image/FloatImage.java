/*
 * Holds a multi-plane float image as one flat array per plane, read through an offset
 * (startindata) and a row stride (scanlinelength), so a region of interest can be a view on
 * another image's arrays. Pixel access goes through pa, which clamps coordinates to the image
 * edge, so reads and writes past the border land on the nearest edge pixel. Arithmetic, Map,
 * convolve, scaling and abs read through these views and build new compact images whose stride
 * equals their width. subImage, getPlane and the fast path of concat share arrays instead of
 * copying, so a write through one of these images shows in the other.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import java.awt.image.ColorModel;

/**
 * Floats
 *
 */
public class FloatImage extends Jimage {
    public float data[][];  // 1 plane per float[]
    /**
     * Index of pixel (0,0) inside each plane array; nonzero for views made by subImage.
     */
    public int startindata;
    /**
     * Distance in array elements between vertically adjacent pixels; it stays the parent's width
     * in a view, so rows of a narrower view are not contiguous.
     */
    public int scanlinelength;

    /**
     * True when the arrays cannot be treated as a plain width*height block: an offset, a stride
     * wider than width, or a plane length that differs all force callers such as concat onto the
     * pixel-by-pixel path.
     */
    public boolean isROI() {
        if (startindata !=0) return true;
        if (scanlinelength != width) return true;
        if (data[0].length != height*width) return true;
        return false;
    }



    public FloatImage() {
        data = new float[1][1];
        startindata = 0;
        planes = data.length;
        width = 0;
        scanlinelength = 0;
        height = 0;
    }

    /**
     * The returned one-plane image shares plane k's array and its offset and stride, so writing
     * into it changes this image.
     */
    public Jimage getPlane(int k) {
        FloatImage i = new FloatImage(1);
        i.data[0]=this.data[k];
        i.startindata=startindata;
        i.scanlinelength = scanlinelength;
        i.width = width;
        i.height = height;
        return i;
    }

    /**
     * Each plane starts as a one-element placeholder; setDimensions must be called before pixels
     * are stored.
     */
    public FloatImage(int plane) {
        data = new float[plane][1];
        startindata = 0;
        planes = data.length;
        width = 0;
        scanlinelength = 0;
        height = 0;
    }

    /**
     * Returns an empty image with the same plane count; used by concat and abs, which then call
     * setDimensions.
     */
    public Jimage oneOfThese() {
        return new FloatImage(planes);
    }


    /**
     * Takes d by reference and treats it as compact, so each d[i] must hold at least dx*dy values
     * in row order.
     */
    public FloatImage(float d[][], int dx, int dy) {
        data = d;
        startindata = 0;
        planes = data.length;
        width = dx;
        scanlinelength = dx;
        height = dy;
    }

    /**
     * Converts every byte with the inherited bpixelTofpixel into new compact planes; each d[i]
     * must hold at least dx*dy values.
     */
    public FloatImage(byte d[][], int dx, int dy) {
        startindata = 0;
        planes = d.length;
        width = dx;
        scanlinelength = dx;
        height = dy;
        data= new float[planes][];
        for(int i=0;i< planes;i++) {
            data[i] = new float[height*width];
            for (int k = 0; k < height*width; k++) data[i][k] = bpixelTofpixel(d[i][k]);
        }
    }

    /**
     * View constructor behind subImage: keeps the parent's arrays and stride and starts reading at
     * the given offset.
     */
    private FloatImage(float d[][], int dx, int dy, int linewidth, int start) {
        data = d;
        startindata = start;
        planes = data.length;
        scanlinelength = linewidth;
        width = dx;
        height = dy;
    }

    /**
     * Concat on longitudinal (z). An ROI, or an image of another class,
     * is copied pixel by pixel.
     */
    public Universal concat(Universal a) {
        // Anything that is not an image yields the undefined value rather than an exception.
        if (!(a instanceof Jimage))
            return Universal.undefinedValue;
        Jimage b = (Jimage) a;
        // Sizes differ: both sides are cropped to their common top-left area and the call recurses
        // on equal sizes, e.g. 8x6 with 5x9 gives two 5x6 views.
        if (b.width != width || b.height != height) {
            // result maybe bigger than the biggest itself - no bloating me!!
            int mw = (b.width < width) ? b.width : width;
            int mh = (b.height < height) ? b.height : height;
            return subImage(0, 0, mw, mh).concat(b.subImage(0, 0, mw, mh));
        }
        // setDimensions runs while planes still holds this image's count; planes and data are
        // replaced straight after.
        FloatImage another = (FloatImage)oneOfThese();
        another.setDimensions(width,height);
        another.planes = planes+b.planes;
        // Fast path: both operands are compact FloatImages, so the result's plane list simply
        // refers to the existing plane arrays, and later writes to either source show in the
        // result.
        if (b instanceof FloatImage && !isROI() && !((FloatImage) b).isROI()) {
            float[][] nd = new float[planes+b.planes][1];
            int i;
            for (i = 0; i < planes; i++)
                nd[i] = data[i];
            for (i = 0; i < b.planes; i++)
                nd[planes + i] = ((FloatImage) b).data[i];
            another.data = nd;
            return another;
        } else {
            // General path: fresh compact planes filled through fpixel, which handles views and
            // other image classes.
            another.data = new float[planes+b.planes][width*height];
            for(int x=0;x<width;x++)
                for(int y=0;y<height;y++) {
                    int i;
                    for(i=0;i<planes;i++) {
                        another.setPixel(x,y,i,this.fpixel(x,y,i));
                    }
                    for(i=0;i<b.planes;i++) {
                        another.setPixel(x,y,planes+i,b.fpixel(x,y,i));
                    }
                }
            return another;
        }
    }


    /**
     * splice. Overloaded method in FloatImage to prevent the need to
     * generate data. Just references to data.
     *
     * @param i left corner of the ROI
     * @param j top of corner of the ROI
     * @param w width of the ROI
     * @param h height of the ROI
     * @return the subimage
     */
    public Jimage subImage(int i, int j, int w, int h) {
        // Offset is pa(i, j) in parent coordinates, e.g. a parent of width 10 with offset 0 gives
        // 2 + 3*10 = 32 for (2,3). pa clamps i and j, but w and h are not checked against the
        // parent.
        return new FloatImage(data, w, h, scanlinelength, pa(i, j));
    }

    /**
     * Averages over planes the sum of absolute pixel values; the sum starts at Float.MIN_VALUE,
     * the smallest positive float, not at zero.
     */
    public float fmodulus() {
        float total = Float.MIN_VALUE;

        for (int z = 0; z < planes; z++) {
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    total += Math.abs(data[z][startindata + i + j * scanlinelength]);
                }
            }
        }
        return total / planes;
    }


    /**
     * Drops the old pixel data: each existing plane gets a new zero-filled width*height array and
     * the stride is reset to w. startindata is left as it is.
     */
    public synchronized void setDimensions(int w, int h) {
        width = w;
        scanlinelength = w;
        height = h;
        for (int i = 0; i < planes; i++) {
            data[i] = new float[height * width];
        }
    }

    /**
     * One to One mapping operation
     *
     * @param o Unary operator
     * @return application of o over self.
     */
    public Universal Map(Moperator o) {
        // Result is compact (stride = width) whatever the source layout, since pixels are read
        // through fpixel.
        float newdata[][] = new float[planes][width * height];
        int m=width*height;

        for (int i = 0; i < planes; i++) {
            for(int x=0;x<width;x++)
                for(int y=0;y<height;y++) {
                    // Each pixel is boxed as a Numeric, passed to o, and the result must again be
                    // a Numeric or the cast fails.
                    newdata[i][x + y * width]=((Numeric)o.apply(new Numeric(fpixel(x,y,i)))).floatValue();
                }
        }
        return new FloatImage(newdata, width, height);
    }

    public  void setPixel(int x,int y,int z,double p) {
        // Coordinates are clamped by pa, so out-of-range x or y overwrite an edge pixel instead of
        // throwing.
        data[z][pa(x, y)] = (float)(p);
    }

    /**
     * Sets the data for a rectangle of pixels from an array of pixels,
     * starting at the specified (x, y) location and using the given
     * ColorModel. One plane gets the grey average, three planes get
     * red, green and blue.
     *
     * @param x         x offset
     * @param y         y offset
     * @param w         width
     * @param h         height
     * @param model     colour model used to decode each pixel
     * @param pixels    byte[] of pixels (to destructure into planes)
     * @param off       offset
     * @param scansize  scanline length
     */

    public synchronized void setPixels(int x, int y, int w, int h, ColorModel model,
                                       byte pixels[], int off, int scansize) {

        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {    // might be smarter off the scanline
                int dest = pa(i, j);
                // Masking with 0xff turns the signed byte into a palette index from 0 to 255
                // before the colour model looks it up.
                int pixel = pixels[off + (j - y) * scansize + (i - x)] & 0xff;
                // One plane receives the integer mean of red, green and blue; three planes receive
                // them in order 0, 1, 2. With any other plane count nothing is written.
                if (planes == 1)
                    data[0][dest] = upixelTofpixel((model.getRed(pixel) + model.getBlue(pixel) + model.getGreen(pixel)) / 3);
                else if (planes == 3) {
                    data[0][dest] = upixelTofpixel(model.getRed(pixel));
                    data[2][dest] = upixelTofpixel(model.getBlue(pixel));
                    data[1][dest] = upixelTofpixel(model.getGreen(pixel));
                }
            }
        }
    }


    /**
     * As above, for pixels given as int[].
     */

    public synchronized void setPixels(int x, int y, int w, int h,
                                       ColorModel model, int pixels[], int off, int scansize) {

        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {    // might be smarter off the scanline
                int dest = pa(i, j);
                int pixel = pixels[off + (j - y) * scansize + (i - x)];
                if (planes == 1)
                    data[0][dest] =
                            upixelTofpixel((model.getRed(pixel) + model.getBlue(pixel) + model.getGreen(pixel)) / 3);
                else if (planes == 3) {
                    data[0][dest] = upixelTofpixel(model.getRed(pixel));
                    data[2][dest] = upixelTofpixel(model.getBlue(pixel));
                    data[1][dest] = upixelTofpixel(model.getGreen(pixel));
                }
            }
        }
    }

    /**
     * @param i linear index into data
     * @return the value at that index in the first plane
     */
    public float fsubscript(int i) {
        // Index is relative to the view's offset and ignores the stride, so it walks the plane
        // array linearly and only in plane 0.
        return data[0][i + startindata];
    }


    public Universal Inject(Universal b, Doperator op) {
        // Result size is the overlap of both images, e.g. this 8x6 with b 5x10 gives 5x6; the
        // result is compact.
        float newdata[][] = new float[planes][];
        //get the appopiate clipped width from b.width, b.height if Image
        if (b instanceof Jimage) {
            Jimage ji = (Jimage) b;
            int mw = (width < ji.width) ? width : ji.width; // <= clipping
            int mh = (height < ji.height) ? height : ji.height;

            for (int plane = 0; plane < planes; plane++) {
                newdata[plane] = new float[mw * mh];
                float np[] = newdata[plane];
                // for now assume the best
                if (op == Doperator.PLUS) {
                    int k = 0;
                    for (int i = 0; i < mh; i++) {
                        int yoff = i * scanlinelength;
                        for (int j = 0; j < mw; j++) {
                            float f = ((float) data[plane][startindata + j + yoff]) + ji.fpixel(j, i, plane);
                            np[k++] = f;  // poke to new array
                        }
                    }
                }
                if (op == Doperator.MINUS) {
                    int k = 0;
                    for (int i = 0; i < mh; i++) {
                        int yoff = i * scanlinelength;
                        for (int j = 0; j < mw; j++) {
                            float f = (((float) data[plane][startindata + j + yoff]) - ji.fpixel(j, i, plane));
                            np[k++] = f;
                        }
                    }
                }
                if (op == Doperator.TIMES) {
                    int k = 0;
                    for (int i = 0; i < mh; i++) {
                        int yoff = i * scanlinelength;
                        for (int j = 0; j < mw; j++) {
                            float f = (((float) data[plane][startindata + j + yoff]) * ji.fpixel(j, i, plane));
                            np[k++] = f;
                        }
                    }
                }
                // Division reads both operands through fpixel; with an operator other than the
                // four handled here, the new planes stay zero-filled.
                if (op == Doperator.DIVIDE) {
                    int k = 0;
                    for (int i = 0; i < mh; i++) {
                        for (int j = 0; j < mw; j++) {
                            float f = (fpixel(j, i, plane) / ji.fpixel(j, i, plane));
                            np[k++] = f;
                        }
                    }
                }
            }
            return new FloatImage(newdata, mw, mh);
        }
        return Universal.undefinedValue;
    }

    public Universal minus(Universal b) {
        // A scalar is applied to every pixel through fpixel into compact planes; an image operand
        // goes through Inject and is clipped to the overlap.
        if (b instanceof Numeric) {
            float newdata[][] = new float[planes][];
            float c=((Numeric) b).floatValue();
            for(int plane=0; plane<planes;plane++) {
                newdata[plane] = new float[height*width]; // lets be careful here
                float np[] = newdata[plane];
                int k=0;
                for (int i = 0; i < height; i++) {
                    for(int j=0;j<width;j++) {
                        float newpix=fpixel(j,i,plane)-c;
                        np[k++]=newpix;
                    }
                }
            }
            return new FloatImage(newdata,width,height);
        }
        if (b instanceof Jimage) {
            return Inject(b, Doperator.MINUS);
        }
        return Universal.undefinedValue;
    }


    public Universal plus(Universal b) {
        if (b instanceof Numeric) {
            float newdata[][] = new float[planes][];
            float c=((Numeric) b).floatValue();
            for(int plane=0; plane<planes;plane++) {
                newdata[plane] = new float[height*width]; // lets be careful here
                float np[] = newdata[plane];
                int k=0;
                for (int i = 0; i < height; i++) {
                    for(int j=0;j<width;j++) {
                        np[k++]=fpixel(j,i,plane)+c;
                    }
                }
            }
            return new FloatImage(newdata,width,height);
        }
        if (b instanceof Jimage) {
            return Inject(b, Doperator.PLUS);
        }

        return Universal.undefinedValue;
    }

    public Universal times(Universal b) {
        if (b instanceof Numeric) {
            float newdata[][] = new float[planes][];
            float c=((Numeric) b).floatValue();
            for(int plane=0; plane<planes;plane++) {
                newdata[plane] = new float[height*width]; // lets be careful here
                float np[] = newdata[plane];
                int k=0;
                for (int i = 0; i < height; i++) {
                    for(int j=0;j<width;j++) {
                        float f=(fpixel(j,i,plane)*c);
                        np[k++]=f;
                    }
                }
            }
            return new FloatImage(newdata,width,height);
        }
        if (b instanceof Jimage) {
            return Inject(b, Doperator.TIMES);
        }
        return Universal.undefinedValue;
    }


    public Universal divide(Universal b) {
        if (b instanceof Numeric) {
            float newdata[][] = new float[planes][];
            float c=((Numeric) b).floatValue();
            for(int plane=0; plane<planes;plane++) {
                newdata[plane] = new float[height*width]; // lets be careful here
                float np[] = newdata[plane];
                int k=0;
                for (int i = 0; i < height; i++) {
                    for(int j=0;j<width;j++) {
                        np[k++]=((float)fpixel(j,i,plane)/c);
                    }
                }
            }
            return new FloatImage(newdata,width,height);
        }
        if (b instanceof Jimage) {
            return Inject(b, Doperator.DIVIDE);
        }
        return Universal.undefinedValue;
    }

    /**
     * Expensive abs: copies pixel by pixel through pa() so that ROIs
     * are handled.
     */
  public Jimage abs() {
  // The copy has a fresh compact layout, so source and destination need separate pa offsets.
  FloatImage t= (FloatImage) oneOfThese();
  t.setDimensions(width,height);
  for(int i=0;i<width;i++)
    for(int j=0;j<height;j++) {
      int sp = pa(i,j);
      int dp=t.pa(i,j);
      for(int k=0;k<planes;k++) {
        t.data[k][dp]=Math.abs(data[k][sp]);
      }
    }
  return t;
  }


    /**
     * @param x horizontal offset
     * @param y vertical offset
     * @return the position in the 1D data array
     */
    int pa(final int x, final int y) {
        // Each coordinate is clamped into [0, size-1] before the offset and stride are applied.
        // Example: width 4, height 3, stride 10, offset 22: pa(5, -1) becomes x 3, y 0, giving 3 +
        // 22 = 25.
        return (x < 0 ? 0 : (x >= width) ? (width - 1) : x) +
                startindata +
                (y < 0 ? 0 : (y >= height) ? (height - 1) : y) * scanlinelength;
    }


    /**
     * Sums plane z of the view in double and narrows to float only at the end.
     */
    public float sum(int z) {
        double total = 0.0;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                total = data[z][x + startindata + y * scanlinelength] + total;
            }
        }
        return (float) total;
    }

    /**
     * The narrow accessors read the float through fpixel and convert it with the inherited
     * conversion helpers.
     */
    public byte bpixel(int x, int y, int plane) {
        return fpixelTobpixel(fpixel(x, y, plane));
    }

    public short spixel(int x, int y, int plane) {
        return fpixelTospixel(fpixel(x, y, plane));
    }

    public int upixel(int x, int y, int plane) {
        return fpixelToupixel(fpixel(x, y, plane));
    }


    public float fpixel(int x, int y, int plane) {
        return data[plane][pa(x, y)];
    }

    public Universal Upixel(int x, int y, int plane) {
        return new Numeric(fpixel(x, y, plane));
    }


    /**
     * Geometrically scaled instance.
     *
     * @param nwidth  new width
     * @param nheight new height
     * @return scaled instance
     */
    public Jimage getfScaledInstance(int nwidth, int nheight) {
        // Same size returns this object itself, not a copy.
        if (width == nwidth && height == nheight) return this;  // return as is
        // nearest-neighbour sampling
        float[][] newdata = new float[planes][nwidth * nheight];
        // Nearest-neighbour sampling: e.g. width 10 to nwidth 4 gives ratio 2.5, so target x 3
        // reads source x (int) 7.5 = 7.
        float xratio = (float) width / (float) nwidth;
        float yratio = (float) height / (float) nheight;
        for (int x = 0; x < nwidth; x++) {
            float fox = x * xratio;
            int xlow = (int) fox;
            for (int y = 0; y < nheight; y++) {
                float foy = y * yratio;
                int ylow = (int) foy;
                for (int z = 0; z < planes; z++) {
                    newdata[z][x + y * nwidth] = data[z][pa(xlow, ylow)];
                }
            }
        }
        return new FloatImage(newdata, nwidth, nheight);
    }

    /**
     * Convolves every plane with the kernel; edge pixels are clamped.
     *
     * @param kernel kernel indexed as [row][column]
     * @return the convolved image
     */

    public synchronized Jimage convolve(double kernel[][]) {
        // The kernel is centred by (size-1)/2, so a 3-wide kernel samples offsets -1 to 1. An even
        // width 4 gives Kdx 1 and offsets -1 to 2.
        int Kx = kernel[0].length;
        int Ky = kernel.length;
        int Kdx = (Kx - 1) / 2;
        int Kdy = (Ky - 1) / 2;

        int newwidth = width;
        int newheight = height;
        float allnewdata[][] = new float[planes][];
        for (int plane = 0; plane < planes; plane++) {
            float newdata[] = new float[newwidth * newheight];
            allnewdata[plane] = newdata;
            for (int row = 0; row < newheight; row++) {
                for (int col = 0; col < newwidth; col++) {
                    float t = 0;
                    for (int i = 0; i < Kx; i++) {
                        for (int j = 0; j < Ky; j++) {
                            // Each product is formed in double; pixels off the edge are clamped by
                            // pa, so border pixels repeat.
                            t = (float)(t
                                    + (kernel[j][i] *
                                    (double)fpixel(col + i - Kdx, row + j - Kdy, plane)));
                        }
                    }
                    // The sum goes through the inherited fsaturate before storing; the output is
                    // compact and the same size as the input.
                    newdata[row * newwidth + col] = fsaturate(t);
                }
            }
        }
        return new FloatImage(allnewdata, newwidth, newheight);
    }


}
