/*
 * Holds a multi-plane image of 16-bit samples, one short array per plane, and provides pixel
 * access, arithmetic, convolution, per-pixel mapping and plane concatenation. Every pixel lookup
 * goes through pa, which clamps coordinates into the image and turns them into startindata plus x
 * plus y times scanlinelength. Because of that, one plane array can back several images that
 * differ only in offset, size and row stride. subImage and getPlane build such views over shared
 * arrays, while most arithmetic results are dense height*width arrays. isleaf marks dense images
 * whose flat arrays can be walked directly.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

import java.awt.image.ColorModel;

 /**
  * Note. this is used to represent
  * exactly what it sounds like: files with one pixel per
  * short (16 bit) value.
  * Second and subsequent plains are coded
  * as planes in the data structure.
  * 'char img[dx*3*dy]' would be represented
  * as (short[3])img, with 'img+offset*planes\
  * element (for offset < dx*dy)' representing
  * the red plain of planar pixel 'offset'.
  * 'char img[3][dx*dy];' would be represented as
  * [3][dy*dy]
  *
  */
public class ShortImage  extends Jimage
    {
           // the data, a short for every pixel x3 (planes)
           // planes do not have to be in separate chunks, but
           // generally are , for fast analysis on a plane
           // by plane basis
        public short[][] data;
     //  data profile.
     //  regular : data[o*dy*dx+y*dx+x]
     //  bordered/clipped (possibly bordered too):
     //  !!! not implemented as yet
     //  data[ow*(width+2*dwx)*(height+2*dwy)+((y+dwy)*width+x+dwx)]
     //  data clipped for low pass filter implementation
     //  data[ow*(frame width-2*dwx)*(frame height-2*dwy)+
     //          (y-dwy)*frame width+x-dwx)]
         public int startindata;
         /**
          * Rows are this many shorts apart, which is larger than width for views cut from a wider
          * image.
          */
         public int scanlinelength; // # shorts/scan line

	/**
	 * Wraps the given arrays without copying as a dense image: pixel (x,y) is at index y*dx+x and
	 * the plane count is d.length.
	 */
	public ShortImage (short[][] d, int dx, int dy){
	                 data = d;
	                 startindata = 0;
	                 planes = data.length;
	                 width = dx;
	                 scanlinelength = dx;
	                 height = dy;
                     }
	/**
	 * Builds a view into shared arrays: pixel (0,0) sits at index start and rows are linewidth
	 * shorts apart, so width may be smaller than linewidth.
	 */
	public ShortImage (short[][] d, int dx, int dy, int linewidth, int start){
	                 data = d;
	                 startindata = start;
	                 planes = data.length;
	                 scanlinelength = linewidth;
	                 width = dx;
	                 height = dy;
                     }
        /**
         * Arrays are allocated zeroed and dense, so the image is a leaf.
         */
        public ShortImage (int x, int y, int z){
            // fresh image with z planes, x by y dims
		data = new short[z][x*y];
                startindata = 0;
                planes = z;
		width = x;
                scanlinelength = x;
		height = y;
               }

       /**
        * underlying implementation of concatentated images
        * needs another instantiation.
        */

      public Universal concat(Universal a) {
           // Anything that is not an image yields the undefined value rather than an exception.
           if (!(a instanceof Jimage)) return Universal.undefinedValue;
           Jimage b = (Jimage) a;
           // Images of different size are first cropped from their top-left corners to the common
           // size, e.g. 640x480 with 320x240 concatenates two 320x240 images.
           if (b.width!=width || b.height!=height)  {
                   int mw = (b.width <width)? b.width : width;
                   int mh = (b.height <height)? b.height : height;
                    return subImage(0,0,mw,mh).concat(b.subImage(0,0,mw,mh));
           } else {
                // setDimensions sizes the new image with this image's plane count; its planes
                // field is then raised to the total before data is replaced below.
                ShortImage another = (ShortImage) oneOfThese();
                another.setDimensions(width,height);
                another.planes = planes + b.planes;
                // When both inputs are dense, the result shares their plane arrays instead of
                // copying, so later writes through any of the three images show in the others.
                if (b instanceof ShortImage && isleaf() && ((ShortImage)b).isleaf()){
                                 short[][] nd = new short [planes+b.planes][1];
                                 int i;
                                 for (i=0; i<planes; i++) nd[i] = data[i];
                                 for (i=0; i<b.planes; i++)
                                       nd[planes+i]=((ShortImage)b).data[i];
                                 another.data = nd;
                           return another;
                } else {
                           // Otherwise pixels are copied one at a time through spixel, which
                           // honours each source's offset and stride, into fresh dense arrays.
                           another.data = new short [planes+b.planes][width*height];
                           int x,y;
                           for( x=0; x< width; x++) for( y=0; y< height; y++) {
                             int i;
                            for(i=0; i< planes; i++)
                              another.setPixel(x, y, i,  spixel(x, y, i));
                            for(i=0; i< b.planes; i++)
                              another.setPixel(x, y, planes+i,
                                  b.spixel(x, y, i));
                           }
                           return another;
                }
          }
      } // concat

      /**
       * Reshapes image structure
       */
        public Jimage subImage(int x, int y, int dx, int dy){
               // The view shares data, starts at this image's clamped address of (x,y) and keeps
               // this image's stride; on a dense 8-wide image, subImage(2,1,3,3) starts at index
               // 10 with rows at 10, 18 and 26.
               return new ShortImage(data, dx, dy, scanlinelength, pa(x,y));
              }

       /**
        * Turns the image into a dense w by h leaf, dropping the old arrays for freshly zeroed ones
        * with the current plane count.
        */
       public void setDimensions(int w, int h){
                         width = w;
                         scanlinelength = w;
                         height = h;
                         data = new short[planes][h*w];
          }


     /**
      *  produce a copy of self with freshly allocated (zeroed) data,
      *  not a pointer into the shared data set
      */
      protected Object clone() throws CloneNotSupportedException{
          // The shallow copy keeps startindata and scanlinelength, while the new arrays hold only
          // height*width shorts per plane.
          ShortImage t = (ShortImage) super.clone();
          t.data = new short[planes][height*width];
          return t;
           }

       public Jimage abs()  {
           // The result is dense and the same size; reading through pa lets this work on views
           // too.
           ShortImage t = new ShortImage(new short[planes][width*height], width, height);
           int i,j,k;
   	for (i=0; i< width; i++) for( j=0; j<height; j++) {
            int sp = pa(i,j);
            int dp = t.pa(i,j);
            // Math.abs works on the int value, so -32768 gives 32768, which the cast turns back
            // into -32768.
            for(k=0; k< planes; k++) t.data[k][dp] =
                (short) Math.abs(data[k][sp]);
        };
        return t;
      }

          // pixel overwrite.
       public void setPixel (int x, int y, int z, double p)
                       { data[z][pa(x,y)] = Jimage.fpixelTospixel((float) p);}

       /**
        * Adds raw samples over the visible area in a double, truncates the mean to a short,
        * converts it to the float scale and multiplies by the area; a 2x2 plane holding 1, 2, 3, 4
        * gives total 10, mean 2.5 cut to 2, and returns spixelTofpixel(2)*4.
        */
       public float sum(int z){
             int x, y;
             double total = 0d;
             for(x=0; x<width; x++)for(y=0; y<height; y++)
               total += data[z][x+startindata+y*scanlinelength];
             int area = width*height;
             return Jimage.spixelTofpixel((short) (total/area))*area;
       }
       public void setPixel (int x, int y, int z, short p)
                       { data[z][pa(x,y)] = p;}
       public void setPixel (int x, int y, int z, int p)
                        { data[z][pa(x,y)] = (short) p;}
       /**
        * Fills a block of pixels from byte colour-model indices read at
        * srcOff+(y-srcY)*srcScan+(x-srcX). A one-plane image stores the integer mean of red, green
        * and blue, a three-plane image stores red, green and blue in planes 0, 1 and 2, and any
        * other plane count is left unchanged.
        */
       public synchronized
             void setPixels(int srcX, int srcY, int srcW, int srcH, ColorModel cm,
                    byte[] pixels, int srcOff, int srcScan){
        int num_planes = planes;
		int x, y, dest, pixel;
		for (x = srcX; x < srcX+srcW; x++)
			for (y = srcY; y < srcY+srcH; y++) {
			    dest = pa(x,y);
				// Masking with 0xFF turns the signed byte into an index from 0 to 255 for the
				// colour model.
				pixel = 0xFF&(int)pixels[srcOff+(y-srcY)*srcScan+(x-srcX)];
                if (num_planes==1)
                    data[0][dest] =
                        Jimage.upixelTospixel((cm.getRed(pixel) +
                                             cm.getBlue(pixel) +
                                             cm.getGreen(pixel))/3);
				else if (num_planes== 3){
                                    data[0][dest] = Jimage.upixelTospixel(cm.getRed(pixel));
                                    data[2][dest] = Jimage.upixelTospixel(cm.getBlue(pixel));
                                    data[1][dest] = Jimage.upixelTospixel(cm.getGreen(pixel));
                                }
			}

     }

                  /**
                   *  filling point for packed int pixels,
                   *  decoded through the colour model.
                   *  obviyously ugly in planar format..
                   */
	     public synchronized
           void setPixels(int srcX, int srcY, int srcW, int srcH, ColorModel cm,
                    int[] pixels, int srcOff, int srcScan) {
        // Works like the byte version, except that each int is handed to the colour model as it
        // stands, as a packed pixel value.
        int num_planes = planes;
		int x, y, dest, pixel;
		for (x = srcX; x < srcX+srcW; x++)
			for (y = srcY; y < srcY+srcH; y++) {
			    dest = pa(x,y);
				pixel =pixels[srcOff+(y-srcY)*srcScan+(x-srcX)];
                if (num_planes==1)
                    data[0][dest] =
                        upixelTospixel((cm.getRed(pixel) +
                                             cm.getBlue(pixel) +
                                             cm.getGreen(pixel))/3);
				else if (num_planes== 3){
				        int rp = cm.getRed(pixel);
                                    data[0][dest] = upixelTospixel(rp);
                                    data[2][dest] = upixelTospixel(cm.getBlue(pixel));
                                    data[1][dest] = upixelTospixel(cm.getGreen(pixel));
                                }
			}

     } // setpixels






      /**  allocates a new zeroed data array.
       * Needed to re-use default settings for number of
       * planes , width and height.*/
      public short[][] newData(){
             // Arrays are sized for a dense layout whatever this image's stride or offset, so
             // images built on them are leaves.
             short[][] newdata = new short[planes][];
			 int plane = 0;
			 for(plane = 0; plane<planes; plane++) {
				   newdata[plane] = new short[height*width];
                       }
         return newdata;
      }
/*************************************************
 *      Pixel access
 *************************************************/
    public float fsubscript(int I){ return data[0][I+startindata];}

	/**
	 * All accessors address through pa, so coordinates outside the image read the nearest edge
	 * pixel.
	 */
	public float fpixel(int x, int y, int plane) {
		  return   Jimage.spixelTofpixel(data[plane][pa(x,y)]);
	}
    public int upixel(int x, int y, int plane) {
		  return   Jimage.spixelToupixel(data[plane][pa(x,y)]);
	}

	public short spixel(int x, int y, int plane) {
		  return data[plane][pa(x,y)];
	}

    /**
     * Packs three planes as 0xFFRRGGBB with plane 0 in the high colour byte; any other plane count
     * repeats plane 0 in all three channels, e.g. 100 gives 0xFF646464.
     */
    public int rgbpixel(int x, int y){
		   if (planes==3){
		   int pad = pa(x,y);
		   int p, t = 0;
		   for (p=0; p<=2; p++)
		         t = t*256+ Jimage.spixelToupixel(0xFFFF&data[p][pad]);
		   return t|0xFF000000;
		 } else return upixel(x,y,0)*0x010101|0xFF000000;
         }

         /** kind of early data ranging algorithm .. */
	public byte bpixel(int x, int y, int plane) {
		  // Scales the raw sample by 256/4096, dividing it by 16, so 1000 gives 62. The cast to
		  // byte goes through int, so samples of 2048 and up come out negative: 2048 gives -128.
		  float min = 0f, max = 4096f;
		  byte p =  (byte)
			(min+ (spixel(x,y,plane)-min)*256/(max));
		   return p;
	}

         public Universal Upixel(int x,int y,int plane){
		 return new Numeric(fpixel(x,y,plane));
	}

        //         Pixel address with clipping
	 int pa(int x, int y){
             int addr = ((x<0)? 0 : (x<width)? x : width-1)+startindata +
                 ((y<0)? 0 : (y<height)? y : height-1)*scanlinelength;
            return addr;
		 }

/*************************************************
 *      Arithmetic
 *************************************************/

        /**
         * applies operation op to b and a respective elements
         */
      public Universal Inject( Universal b, Doperator op){
              // newData allocates full-size planes, but each one is replaced below by an array
              // covering only the overlap.
              short[][] newdata = newData();
              int OP= Doperator.Encode(op);
              if (b instanceof Jimage){
                 Jimage ji = (Jimage) b;
                 // Only the top-left region common to both images is combined, so the result is mw
                 // by mh.
                 int mw = (width<ji.width)? width: ji.width;
                 int mh = (height<ji.height)? height: ji.height;
                 for(int plane = 0; plane<planes; plane++) {
                      newdata[plane] = new short[mh*mw];
                      short[] np = newdata[plane];
                      int k = 0;
                      for (int i=0; i<mh; i++)
                            for (int j=0; j<mw; j++){
                        // encoded operator: 2 plus, 3 minus, 4 times
                        switch(OP) {
                          case 2:
                             np[k] = ssaturate(spixel(j,i,plane) +
                                    ji.spixel(j,i,plane));
                             break;
                          case 3:
                             np[k] = ssaturate(spixel(j,i,plane) -
                                    ji.spixel(j,i,plane));
                             break;
                          case 4:
                             // The other image's sample is taken on the float scale, and the
                             // product is cast straight to short without ssaturate.
                             np[k] = (short) (spixel(j,i,plane) *
                                    ji.fpixel(j,i,plane));
                             break;
                          default:
                            {  Universal u = op.apply(Upixel(j,i,plane)
                                  ,ji.Upixel(j,i,plane));
                            float f = fsaturate(((Numeric) u).floatValue());
                            short sp = fpixelTospixel(f);
                            np[k] = sp;
                          }
                        }
                    k++;
                    }
                  }
            return new ShortImage(newdata, mw, mh);
        }
              // Operands that are not images give the undefined value.
              return Universal.undefinedValue;
}
  /**
   * Subtracts fixed amount from each pixel
   */
        public Universal minus( Universal b){
              if (b instanceof Numeric){
                 short[][] newdata = newData();
                 // The constant is converted to the short scale once, so it is subtracted directly
                 // from raw samples.
                 short c = Jimage.fpixelTospixel(((Numeric) b).floatValue());
                     // replace saturate by presaturation method!!!
                 int i, j, plane , k;
                 for(plane = 0; plane<planes; plane++) {
                     short[] np = newdata[plane];;
                     k = 0;
                     for(i=0; i<height; i++)
                       for(j=0; j<width; j++) {
                               short newpix = ssaturate(spixel(j,i,plane)-c);
                               np[k++] = newpix;
                           }
                   }
              // The result is a dense width by height image, even when this image is a view.
              return new ShortImage(newdata, width, height);
              } else if (b instanceof Jimage){
                  return Inject(b, Doperator.MINUS);
              }
              return Universal.undefinedValue;
         } // minus
           /**
   * Adds fixed amount from each pixel
   */
        public Universal plus( Universal b){
              if (b instanceof Numeric){
                 short[][] newdata = newData();
                 short c = Jimage.fpixelTospixel(((Numeric) b).floatValue());
                     // !!! replace saturate by presaturation method
                 int i, j, plane  , k;
                 for(plane = 0; plane<planes; plane++) {
                     short[] np = newdata[plane];;
		     short[] d = data[plane];
		     // On a leaf, flat index i is pixel (i mod width, i / width), so the array is walked
		     // directly; views go through spixel.
		     if (isleaf()) {
			 for(i=np.length-1; i>=0; i--) {
			     np[i] = ssaturate(d[i]+c);
			 }
		     } else {
			 k = 0;
			 for(i=0; i<height; i++)
			     for(j=0; j<width; j++) {
				 np[k++] =  ssaturate(spixel(j,i,plane)+c);
			     }
		     }
                   }
              return new ShortImage(newdata, width, height);
              } else if (b instanceof Jimage){
                  return Inject(b, Doperator.PLUS);
              }
              return Universal.undefinedValue;
         } // plus


       public Universal times( Universal b){
              if (b instanceof Numeric){
                 short[][] newdata = newData();
                 // Unlike plus and minus, the factor is not converted to the short scale; raw
                 // samples are multiplied by it as a plain number.
                 float c = ((Numeric) b).floatValue();
                     // !!! replace saturate by presaturation method
                 int i, j, plane  , k;
                 for(plane = 0; plane<planes; plane++) {
                     short[] np = newdata[plane];;
		     short[] d = data[plane];
		     if (isleaf()) {
			 for(i=np.length-1; i>=0; i--) {
			     np[i] = ssaturate(d[i]*c);
			 }
		     } else {
			 k = 0;
			 for(i=0; i<height; i++)
			     for(j=0; j<width; j++) {
				 np[k++] = ssaturate(spixel(j,i,plane)*c);
			     }
		     }
                   }
              return new ShortImage(newdata, width, height);
              } else if (b instanceof Jimage) {
                  return Inject(b, Doperator.TIMES);
              }
              return Universal.undefinedValue;
         } // times


       public Universal divide( Universal b){
              if (b instanceof Numeric){
                 short[][] newdata = newData();
                 float c = ((Numeric) b).floatValue();
                     // !!! replace saturate by presaturation method
                 int i, j, plane  , k= 0;
                 for(plane = 0; plane<planes; plane++) {
                     short[] np = newdata[plane];;
                     k = 0;
		     for(i=0; i<height; i++)
			     for(j=0; j<width; j++) {
				 // Division happens on the float scale and is converted back, so c acts as a plain
				 // divisor of the float value.
				 np[k++] = ssaturate(
				    fpixelTospixel(fpixel(j,i,plane)/c));
                    }
                   }
                 return new ShortImage(newdata, width, height);
              } else if (b instanceof Jimage)
                  return Inject(b, Doperator.DIVIDE) ;
              return Universal.undefinedValue;
      } // divide

   /**
    * Convolution of  map in Kernal matrix, or kernel
    */
   public Jimage convolve(double[][] Kernel){
   	    // The kernel is indexed [row][column] and anchored at ((Kx-1)/2,(Ky-1)/2); a 3-wide kernel
   	    // covers col-1..col+1, and a 4-wide one covers col-1..col+2.
   	    int Kx = Kernel[0].length; int Ky = Kernel.length;
   	    int Kdx = (Kx-1)/2; int Kdy = (Ky-1)/2;
   	    int newwidth = width;  int newheight = height;
   	    short newdata[][] = new short[planes][];
   	    for(int plane = 0; plane<planes; plane++) {
   	    short[] newdatap = new short[newwidth*newheight];
   	    newdata[plane] = newdatap;
   	    for(int row = 0; row< newheight; row++) {
				for(int col = 0; col< newwidth; col++) {
					float t = 0;
					for(int i = 0; i<Kx; i++) {
						  for(int j = 0; j<Ky; j++){
					            // fpixel clamps through pa, so near the border the edge pixels are
					            // repeated.
					            float f = fpixel(col+i-Kdx,row+j-Kdy,plane);
					             t += Kernel[j][i]*f;
				          }
					}
					// The sum builds up on the float scale and is clamped before conversion; the
					// output is dense and the same size.
					newdatap[row*newwidth+col] = fpixelTospixel(fsaturate(t));
                     }
            }
          }
        Jimage j = new ShortImage(newdata, newwidth, newheight);
        return j;
     }




       /**
        * Applies op to each pixel's Numeric value and stores the result back on the short scale.
        */
       public Universal Map(Moperator op) {
        try {
           // The new arrays match the source length and are written at pa addresses, which line up
           // with the clone because it keeps this image's offset and stride.
           short[][] ndata =
              new short[planes][data[0].length];
           ShortImage n = (ShortImage) this.clone();
            int j, x, y;
             for(j = 0; j<planes; j++){
               for(x = 0; x<width; x++)
                  for(y = 0; y<height; y++) {
                      ndata[j][pa(x,y)] = fpixelTospixel(((Numeric) op.apply(Upixel(x,y,j))).floatValue());
               }
              }
              n.data = ndata;
              return n;
            } catch (CloneNotSupportedException e)
            {
               // If cloning is refused, the image itself is returned unmapped.
               return this;
           }
        }

         public Jimage oneOfThese(){
             // The result has this plane count but one-element arrays and zero size, so callers
             // must set dimensions before use, as concat does.
             return new ShortImage(planes);
         }
        /**
         * Note. the plane shares its data with this image
         */
         public Jimage getPlane(int k) {
		 // An IntelImage yields an IntelImage plane, and anything else yields a ShortImage.
		 ShortImage i = this;
		 if(i instanceof IntelImage) i = new IntelImage(1);
		 else i = new ShortImage(1);
		 // The placeholder array is swapped for plane k's array, and offset, stride and size are
		 // copied so every address matches this image's.
		 i.data[0] = data[k];
		 i.startindata = startindata;
		  i.scanlinelength = scanlinelength;
		  i.width = width;
		  i.height = height;
		  i.planes = 1;
		 return i;
	 }


      /**
       * Placeholder image with one plane of one element and zero size.
       */
      public ShortImage() {
               data = new short[1][1];
               startindata = 0;
               planes = data.length;
               width = 0;
               scanlinelength = 0;
               height = 0;
       }

      public ShortImage(int plane){
 	        data = new short[plane][1];
	        startindata = 0;
                planes = data.length;
		width = 0;
                scanlinelength = 0;
		height = 0;
      }
      boolean isleaf(){
          // True when rows are packed without gaps from index 0, so the flat array can be walked
          // in order; subImage views with a narrower width or a nonzero start fail this.
          return scanlinelength==width && startindata==0;
      }
    }
