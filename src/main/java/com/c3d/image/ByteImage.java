/*
 * Keeps an image as one byte array per plane and addresses pixels through pa, which adds
 * startindata and steps rows by scanlinelength, so a window can share another image's arrays.
 * subImage and getPlane build such shared views. The arithmetic methods, convolve, abs and Map
 * write fresh arrays and return new images. isleaf tells compact images from windows so plus,
 * times and concat can take whole-array shortcuts.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import java.awt.image.ColorModel;

public class ByteImage extends Jimage {
	public byte data[][]; // the image data; compiled to a 2d array once, at
							// object creation

	public int startindata; // the first pel to output; used for windowing
							// at construction time
	public int scanlinelength; // distance between scan-lines in data to
								// start another scan line used for sub-imaging

	public ByteImage() {
		// One plane of one byte makes data.length give planes = 1; setDimensions later replaces it
		// with full-size arrays.
		data = new byte[1][1];
		startindata = 0;
		planes = data.length;
		width = 0;
		scanlinelength = 0;
		height = 0;
	}

	boolean isleaf() {
		// True when rows lie back to back from index 0, so pixel (x,y) sits at x + y*width and
		// whole arrays can be walked directly; windows from subImage usually fail this.
		return scanlinelength == width && startindata == 0;
	}

	public Jimage oneOfThese() {
		return new ByteImage(planes);
	}

	public ByteImage(int plane) {
		data = new byte[plane][1];
		startindata = 0;
		planes = data.length;
		width = 0;
		scanlinelength = 0;
		height = 0;
	}

	public ByteImage(byte[][] d, int dx, int dy) {
		data = d;
		startindata = 0;
		planes = data.length;
		width = dx;
		scanlinelength = dx;
		height = dy;
	}

	/**
	 * start is the array index of pixel (0,0) and linewidth the row stride: a 4x2 window at (2,1)
	 * of a 10-wide image has start 12 and stride 10.
	 */
	public ByteImage(byte[][] d, int dx, int dy, int linewidth, int start) {
		data = d;
		startindata = start;
		planes = data.length;
		scanlinelength = linewidth;
		width = dx;
		height = dy;
	}

	public ByteImage(int x, int y, int z) {
		data = new byte[z][x * y];
		startindata = 0;
		planes = z;
		width = x;
		scanlinelength = x;
		height = y;
	}

	// merge two images, cropped to the same size

	public Universal concat(Universal a) {
		if (!(a instanceof Jimage))
			return undefinedValue;

		Jimage b = (Jimage) a;

		// need to re-think about what concat means here
		if (b.width != width || b.height != height) {
			// Unequal sizes are cropped to the shared top-left area and retried: 10x8 with 6x12
			// gives two 6x8 views, which then take the equal-size path.
			int mw = b.width < width ? b.width : width;
			int mh = b.height < height ? b.height : height;
			return subImage(0, 0, mw, mh).concat(b.subImage(0, 0, mw, mh));
		}
		ByteImage another = (ByteImage) oneOfThese();
		another.setDimensions(width, height);

		// setDimensions above allocated arrays for only this image's planes; the plane count is
		// raised here and both paths below replace data.
		another.planes = planes + b.planes;
		if (b instanceof ByteImage) {
			ByteImage bb = (ByteImage) b;
			// Two compact images are joined by reusing their plane arrays, so the result shares
			// pixels with both inputs.
			if (isleaf() && bb.isleaf()) {
				byte[][] nd = new byte[planes + b.planes][1];
				int i;
				for (i = 0; i < planes; i++)
					nd[i] = data[i];
				for (i = 0; i < b.planes; i++)
					nd[planes + i] = bb.data[i];
				another.data = nd;
				return another;
			}
		}
		// Otherwise every pixel is copied through setPixel and bpixel, which handle windows and
		// any Jimage subclass of b.
		another.data = new byte[planes + b.planes][width * height];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				int i;
				for (i = 0; i < planes; i++)
					another.setPixel(x, y, i, bpixel(x, y, i));
				for (i = 0; i < b.planes; i++)
					another.setPixel(x, y, planes + i, b.bpixel(x, y, i));
			}
		return another;
	}

	// view onto this image's data; no pixels are copied
	public Jimage subImage(int x, int y, int dx, int dy) {
		// pa clamps the corner, so a start outside the image snaps to the nearest edge; dx and dy
		// are taken as given.
		return new ByteImage(data, dx, dy, scanlinelength, pa(x, y));
	}

	public void setDimensions(int w, int h) {
		width = w;
		scanlinelength = w;
		height = h;
		data = new byte[planes][h * w];
	}

	protected Object clone() throws CloneNotSupportedException {
		// The shallow copy keeps width, height, startindata and stride, but gets fresh zeroed
		// arrays of height*width bytes per plane.
		ByteImage t = (ByteImage) super.clone();
		t.data = new byte[planes][height * width];
		return t;
	}

	public Jimage abs() {
		// Reads through pa so windows work, and writes a compact copy with each signed byte
		// replaced by its magnitude; -128 stays -128 after the cast back to byte.
		ByteImage t = new ByteImage(new byte[planes][width * height], width,
				height);
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++) {
				int sp = pa(i, j);
				int dp = t.pa(i, j);
				for (int k = 0; k < planes; k++)
					t.data[k][dp] = (byte) Math.abs(data[k][sp]);
			}
		return t;
	}

	public void setPixel(int x, int y, int z, double p) {
		data[z][pa(x, y)] = fpixelTobpixel((float) p);
	}

	public float sum(int z) {
		// Adds raw signed bytes, then converts the mean once and scales by the area: bytes 10, 10,
		// 20, 20 give mean 15, so the result is bpixelTofpixel(15) * 4.
		double total = 0;

		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				total = data[z][x + startindata + y * scanlinelength] + total;
		int area = width * height;
		return bpixelTofpixel((byte) (total / area)) * area;
	}

	public void setPixel(int x, int y, int z, byte p) {
		data[z][pa(x, y)] = p;
	}

	public void setPixel(int x, int y, int z, int p) {
		setPixel(x, y, z, (byte) p);
	}

	/**
	 * Each byte is masked to 0..255, looked up in the ColorModel, and read at srcOff + row*srcScan
	 * + column, measured from srcX and srcY.
	 */
	public synchronized void setPixels(int srcX, int srcY, int srcW, int srcH,
			ColorModel c, byte[] ind, int srcOff, int srcScan) {

		for (int x = srcX; x < srcX + srcW; ++x)
			for (int y = srcY; y < srcY + srcH; ++y) {
				int dest = pa(x, y);
				int pixel = 0xff & (int) ind[srcOff
						+ ((y - srcY) * srcScan + (x - srcX))];
				// One plane stores the mean of red, green and blue, e.g. (30+60+90)/3 = 60; three
				// planes get red, green, blue in planes 0, 1, 2; other plane counts are left
				// unchanged.
				if (planes == 1)
					data[0][dest] = upixelTobpixel((c.getRed(pixel)
							+ c.getBlue(pixel) + c.getGreen(pixel)) / 3);
				else if (planes == 3) {
					data[0][dest] = upixelTobpixel(c.getRed(pixel));
					data[2][dest] = upixelTobpixel(c.getBlue(pixel));
					data[1][dest] = upixelTobpixel(c.getGreen(pixel));
				}
			}
	}

	public synchronized void setPixels(int srcX, int srcY, int srcW, int srcH,
			ColorModel c, int[] ind, int srcOff, int srcScan) {

		for (int x = srcX; x < srcX + srcW; ++x)
			for (int y = srcY; y < srcY + srcH; ++y) {
				int dest = pa(x, y);
				int pixel = ind[srcOff + ((y - srcY) * srcScan + (x - srcX))];
				if (planes == 1)
					data[0][dest] = upixelTobpixel((c.getRed(pixel)
							+ c.getBlue(pixel) + c.getGreen(pixel)) / 3);
				else if (planes == 3) {
					int rp = c.getRed(pixel);
					data[0][dest] = upixelTobpixel(rp);
					data[2][dest] = upixelTobpixel(c.getBlue(pixel));
					data[1][dest] = upixelTobpixel(c.getGreen(pixel));
				}
			}
	}

	// some anticipation of sub-sampled and windoed images...

	public float fsubscript(int I) {
		// Flat index into plane 0 shifted by startindata only, ignoring the row stride; the raw
		// byte is widened without conversion.
		return data[0][I + startindata];
	}

	// potentially slow binary operator protocol

	public Universal Inject(Universal b, Doperator op) {
		// Sized height*width here, but each used plane is reallocated below at the cropped size.
		byte newdata[][] = newData();
		// Codes 2, 3 and 4 take byte fast paths; any other operator is applied per pixel to
		// Numeric values.
		int OP = Doperator.Encode(op);

		if (b instanceof Jimage) {
			Jimage ji = (Jimage) b;
			// The result covers only the top-left overlap of the two images, and planes are taken
			// from this image's count.
			int mw = width < ji.width ? width : ji.width, mh = height < ji.height ? height
					: ji.height;
			for (int plane = 0; plane < planes; plane++) {
				newdata[plane] = new byte[mh * mw];
				byte np[] = newdata[plane];
				int k = 0;
				for (int i = 0; i < mh; i++)
					for (int j = 0; j < mw; j++) {
						switch (OP) {
						case 2: // plus
							np[k] = bsaturate(bpixel(j, i, plane) + ji.bpixel(j,
									i, plane));
							break;
						case 3: // minus
							np[k] = bsaturate(bpixel(j, i, plane) - ji.bpixel(j,
									i, plane));
							break;
						case 4: // times
							np[k] = bsaturate(bpixel(j, i, plane) * ji.fpixel(j,
									i, plane));
							break;
						default:
						{
							// Generic path: boxes both float pixels, applies op, clamps with
							// fsaturate and converts back to a byte.
							Universal u = op.apply(Upixel(j, i, plane),
									ji.Upixel(j, i, plane));
							float f = fsaturate(((Numeric) u).floatValue());
							byte sp = fpixelTobpixel(f);
							np[k] = sp;
						}
							break;
						}
						k++;
					}
			}
			return new ByteImage(newdata, mw, mh);
		}
		return undefinedValue;
	}

	// all the operators should be isolated and put in
	// classes of their own

	public Universal minus(Universal b) {
		byte newdata[][];
		if (b instanceof Numeric) {
			newdata = newData();

			// The scalar is converted to byte pixel form once, and the subtraction is done on
			// bytes with saturation.
			byte c = fpixelTobpixel(((Numeric) b).floatValue());
			for (int plane = 0; plane < planes; plane++) {
				byte np[] = newdata[plane];
				int k = 0;
				for (int i = 0; i < height; i++)
					for (int j = 0; j < width; j++) {
						byte newpix = bsaturate(bpixel(j, i, plane) - c);
						np[k++] = newpix;
					}
			}
			return new ByteImage(newdata, width, height);
		} else if (b instanceof Jimage)
			return Inject(b, Doperator.MINUS);
		return undefinedValue;
	}

	public Universal plus(Universal b) {
		byte newdata[][];
		if (b instanceof Numeric) {
			newdata = newData();
			byte c = fpixelTobpixel(((Numeric) b).floatValue());
			for (int plane = 0; plane < planes; plane++) {
				byte np[] = newdata[plane];
				byte d[] = data[plane];
				// hideously long and ugly for speed
				if (isleaf()) {
					// Compact images walk the array directly, since np and the leading part of d
					// share the same row layout.
					for (int i = np.length - 1; i >= 0; i--)
						np[i] = bsaturate(d[i] + c);
				} else {
					int k = 0;
					for (int i = 0; i < height; i++)
						for (int j = 0; j < width; j++)
							np[k++] = bsaturate(bpixel(j, i, plane) + c);
				}
			}
			return new ByteImage(newdata, width, height);
		} else if (b instanceof Jimage)
			return Inject(b, Doperator.PLUS);
		return undefinedValue;
	}

	public byte[][] newData() {
		byte[][] newdata = new byte[planes][];
		for (int plane = 0; plane < planes; plane++)
			newdata[plane] = new byte[height * width];
		return newdata;
	}

	public Universal times(Universal b) {
		byte newdata[][];
		if (b instanceof Numeric) {
			newdata = newData();
			float c = ((Numeric) b).floatValue();
			for (int plane = 0; plane < planes; plane++) {
				byte np[] = newdata[plane];
				byte d[] = data[plane];
				// hideously long and ugly for speed
				if (isleaf()) {
					for (int i = np.length - 1; i >= 0; i--)
						np[i] = bsaturate(d[i] * c);
				} else {
					int k = 0;
					for (int i = 0; i < height; i++)
						for (int j = 0; j < width; j++)
							np[k++] = bsaturate(bpixel(j, i, plane) * c);
				}
			}
			return new ByteImage(newdata, width, height);
		} else if (b instanceof Jimage)
			return Inject(b, Doperator.TIMES);
		return undefinedValue;
	}

	public Universal divide(Universal b) {
		byte newdata[][];
		if (b instanceof Numeric) {
			newdata = newData();
			float c = ((Numeric) b).floatValue();
			for (int plane = 0; plane < planes; plane++) {
				byte np[] = newdata[plane];
				int k = 0;
				for (int i = 0; i < height; i++)
					for (int j = 0; j < width; j++)
						np[k++] = bsaturate(fpixelTobpixel(fpixel(j, i, plane)
								/ c));
			}
			return new ByteImage(newdata, width, height);
		} else if (b instanceof Jimage)
			return Inject(b, Doperator.DIVIDE);
		return undefinedValue;
	}

	/*
	 * operations concerned with pixel access
	 */

	// map a (x,y) pair to a position in the data array, clamping to the edges
	int pa(int x, int y) {
		// Example: width 4, height 3, startindata 12, stride 10; (5, -1) clamps to (3, 0) and maps
		// to 3 + 12 + 0 = 15.
		int addr = (x < 0 ? 0 : x < width ? x : width - 1) + startindata
				+ (y < 0 ? 0 : y < height ? y : height - 1) * scanlinelength;
		return addr;
	}

	public short spixel(int x, int y, int plane) {
		return bpixelTospixel(data[plane][pa(x, y)]);
	}

	// float pixel on an image plane
	public float fpixel(int x, int y, int plane) {
		byte b = data[plane][pa(x, y)];
		return bpixelTofpixel(b);
	}

	// unsigned integer pixel on an image plane
	public int upixel(int x, int y, int plane) {
		return bpixelToupixel(data[plane][pa(x, y)]);
	}

	// signed byte pixel on an image plane
	public byte bpixel(int x, int y, int plane) {
		return data[plane][pa(x, y)];
	}

	// packed opaque rgb pixel value; grey for images without three planes
	public int rgbpixel(int x, int y) {
		if (planes == 3) {
			// Planes 0, 1, 2 fill bits 23-16, 15-8 and 7-0 before alpha is forced opaque: unsigned
			// values 10, 20, 30 give 0xFF0A141E.
			int pad = pa(x, y), t = 0;
			for (int p = 0; p <= 2; p++) {
				int r = bpixelToupixel(data[p][pad]);
				t = t * 256 + r;
			}
			return t | 0xff000000;
		} else {
			int r = upixel(x, y, 0);
			// 65793 is 0x010101, copying the grey level into all three channels: 0x80 becomes
			// 0xFF808080.
			return (r * 65793) | 0xff000000;
		}
	}

	public Universal Upixel(int x, int y, int plane) {
		return new Numeric(fpixel(x, y, plane));
	}

	/*
	 * operations concerning unary spatial operations
	 */

	public Jimage convolve(double kernel[][]) {
		// todo: fft them together
		int Kx = kernel[0].length, Ky = kernel.length, Kdx = (Kx - 1) / 2, Kdy = (Ky - 1) / 2;
		// Kdx and Kdy centre the kernel, so a 3x3 kernel reads col-1..col+1 and row-1..row+1, with
		// kernel rows indexed by j; the output keeps the input size.
		int newwidth = width, newheight = height;

		byte allnewdata[][] = new byte[planes][];

		for (int plane = 0; plane < planes; plane++) {
			byte newdata[] = new byte[newwidth * newheight];
			allnewdata[plane] = newdata;
			for (int row = 0; row < newheight; row++)
				for (int col = 0; col < newwidth; col++) {
					float t = 0;
					for (int i = 0; i < Kx; i++)
						for (int j = 0; j < Ky; j++) {
							// expensive per-pixel call; edges are clamped by pa
							float f = fpixel(col + i - Kdx, row + j - Kdy,
									plane);
							t += kernel[j][i] * f;
						}
					newdata[row * newwidth + col] = fpixelTobpixel(fsaturate(t));
				}
		}
		return new ByteImage(allnewdata, newwidth, newheight);
	}

	// single-plane image sharing the data of plane k

	public Jimage getPlane(int k) {
		ByteImage i = this;

		// An IntelBImage source yields an IntelBImage view, keeping the source's subclass; other
		// sources yield a plain ByteImage.
		if (i instanceof IntelBImage) {
			i = new IntelBImage(1);
		} else
			i = new ByteImage(1);
		// The plane array is shared, so writes through the view change this image.
		i.data[0] = data[k];
		i.startindata = startindata;
		i.scanlinelength = scanlinelength;
		i.width = width;
		i.height = height;
		i.planes = 1;
		return i;
	}

	public Universal Map(Moperator op) {
		try {
			// ndata copies the size of the current arrays and is written at pa positions, so the
			// clone's retained offset and stride still address it.
			byte ndata[][] = new byte[planes][data[0].length];
			ByteImage n = (ByteImage) clone();
			for (int j = 0; j < planes; j++)
				for (int x = 0; x < width; x++)
					for (int y = 0; y < height; y++)
						ndata[j][pa(x, y)] = fpixelTobpixel(((Numeric) op.apply(Upixel(x, y, j))).floatValue());
			n.data = ndata;
			return n;
		} catch (CloneNotSupportedException e) {
		}
		;
		return this;
	}
}
