/*
 * Byte image whose arithmetic, resizing, warping, shifting, convolution and absolute value run in
 * native routines from a library loaded when the class initialises. Each operation wraps a plane's
 * buffer, start offset and stride in ImageTransfer objects and passes them, with a freshly
 * allocated destination, to the native call plane by plane. The output is wrapped in a new compact
 * image with start 0 and stride equal to width. subImage and getPlane instead share the existing
 * plane arrays, so changes to those arrays show in both images. Scalar multiplication runs in Java
 * loops, and some operand types fall back to the ByteImage implementation.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

public class IntelBImage extends ByteImage
{   static {System.loadLibrary("IntelJIPL");}

   /**
    * Copies any Jimage into compact layout: plane z holds rows one after another, yoff being the
    * start of row y, that is y*width.
    */
   public IntelBImage(Jimage src)
   {   data = new byte[src.planes][src.width*src.height];
       startindata = 0;
       planes = src.planes;
       scanlinelength = width = src.width;
       height = src.height;
       for(int z = 0; z < planes; z++)
       {   for(int y = 0, yoff=0; y < height; y++, yoff+= width)
           {   for(int x = 0; x < width; x++)
		   data[z][yoff+x] = src.bpixel(x,y,z);   
	   }
       }
   }

   public IntelBImage()
    { data = new byte[3][1];
        startindata = 0;
        planes = data.length;
        width = 0;
        scanlinelength = 0;
        height = 0;
    }

    /**
     * Zero-size image with one-byte placeholder planes; oneOfThese uses it so callers can set
     * dimensions afterwards.
     */
    public IntelBImage(int plane)
    { data = new byte[plane][1];
        startindata = 0;
        planes = data.length;
        width = 0;
        scanlinelength = 0;
        height = 0;
    }

    public Jimage oneOfThese()
    {   return new IntelBImage(planes);
    }
	
    public IntelBImage(byte[][] d, int dx, int dy, int linewidth, int start)
    {   data = d;
        startindata = start;
        planes = data.length;
        scanlinelength = linewidth;
        width = dx;
        height = dy;
    }

    public IntelBImage(int x, int y, int z)
    {   data = new byte[z][x*y];
        startindata = 0;
        planes = z;
        width = x;
        scanlinelength = x;
        height = y;
    }

    /**
     * Returns a one-plane view of plane k sharing its bytes. The clone gets a new outer array
     * before data[0] is assigned, so this image's own plane list is left untouched; if cloning is
     * refused a bare one-plane image is filled in instead.
     */
    public Jimage getPlane(int k)
    {   ByteImage i;
        try {i = (ByteImage) clone(); i.data = new byte[1][1];}
            catch (CloneNotSupportedException e) {i = new IntelBImage(1);}
        i.data[0] = data[k];
        i.startindata = startindata;
        i.scanlinelength = scanlinelength;
        i.width = width;
        i.height = height;
        i.planes = 1;
        return i;
    }

    public ByteImage MkIntelBImage(byte[][] d, int dx, int dy)
    { return new IntelBImage(d,dx,dy,dx,0);}

    public ByteImage MkIntelBImage(int plane)
    { 
        return MkIntelBImage(new byte[plane][1],0,0);
    }

    /**
     * Fresh zero-filled image of the same size and plane count, in compact layout.
     */
    public ByteImage replica() 
    { return MkIntelBImage(new byte[planes][width*height],width,height);}

    public IntelBImage BilinearFromQuad(int dx, int dy, double[][] quad)
    {   IntelBImage res = new IntelBImage(dx,dy,planes);
        for(int plane = 0; plane < planes; plane++)
        {   byte[] np = res.data[plane];
            ImageTransfer x = new ImageTransfer(width,height,data[plane],startindata,scanlinelength);
            ImageTransfer z = new ImageTransfer(dx,dy,np,0,dx);
            intelbilinearfromquad(x,quad,z);            
        }
        return res;
    }

    /**
     * No pixels are copied: the view keeps the parent's plane arrays and stride, with its start
     * offset taken from pa(x,y).
     */
    public Jimage subImage(int x, int y, int dx, int dy)
    {   return new IntelBImage(data,dx,dy,scanlinelength,pa(x,y));  
    }

     public synchronized Universal Inject(Universal b, Doperator op)
    {
        byte[][] newdata = newData();
        int OP = Doperator.Encode(op);
	  
        // Image operands are combined natively for every op except code 5, which, like non-byte
        // operands, goes to the ByteImage implementation. The result covers the overlap of both
        // images, so 100x80 with 90x120 gives 90x80. The operand needs at least as many planes as
        // this image.
        if( b instanceof ByteImage && OP != 5)
        {   ByteImage ji = (ByteImage) b;
	    int mw = (width < ji.width) ? width : ji.width; 
	    int mh = (height < ji.height) ? height : ji.height;
            for(int plane = 0; plane < planes; plane++)
            {	byte[] np = new byte[mw * mh];
		// Replaces whatever newData put in this slot with a buffer of the overlap size.
		newdata[plane] = np;
                ImageTransfer x = new ImageTransfer(width,height,data[plane],startindata,scanlinelength);
                ImageTransfer y = new ImageTransfer(ji.width,ji.height,ji.data[plane],ji.startindata,ji.scanlinelength);
                ImageTransfer z = new ImageTransfer(mw,mh,np,0,mw);
	        intelDyad(OP,x,y,z);
            }	    
            return MkIntelBImage(newdata,mw,mh);
        }
        else
            return super.Inject(b,op);
    }

    /**
     * Numeric operands go to the native scalar routine with the value converted to one pixel byte;
     * image operands go to Inject; anything else yields undefinedValue.
     */
    synchronized Universal dyad(Universal b, Doperator op)
    {   if(b instanceof Numeric)
        {   byte[][] newdata = newData();
            float f = ((Numeric) b).floatValue();
            int code = Doperator.Encode(op);
            for(int plane = 0; plane < planes; plane++)
            {   byte[] np = newdata[plane]; 
                ImageTransfer x = new ImageTransfer(width,height,data[plane],startindata,scanlinelength);
                ImageTransfer z = new ImageTransfer(width,height,np,0,width);
                byte c = Jimage.fpixelTobpixel(f);
                // For TIMES the factor is sent as fixed point scaled by 2048 instead, so 0.03
                // becomes (byte) 61.44 = 61; the cast keeps only the low eight bits, so only
                // factors of magnitude below 128/2048 = 0.0625 stay in range.
                if (op == Doperator.TIMES)
                {
                    // fixed-point factor for the native scalar multiply
                    c = (byte) (f * 4096 / 2);
                } 

                intelscalar(code,x,c,z);
            } 
            return MkIntelBImage(newdata,width,height);
        }
        else
        {   if(b instanceof Jimage)
                return Inject(b,op);
            else
                return Universal.undefinedValue;
        }
    }

    public Universal minus(Universal b)
    {   return dyad(b,Doperator.MINUS);
    }


    public Universal plus(Universal b)
    {   return dyad(b,Doperator.PLUS);
    }

    public Universal times(Universal b)
    {   if( b instanceof Numeric)
        {   byte[][] newdata = new byte[planes][];
            float c = ((Numeric) b).floatValue();
            for(int plane = 0; plane < planes; plane++)
            {   newdata[plane] = new byte[height*width];
                byte[] np = newdata[plane];
                byte[] d = data[plane];
                if(this.isleaf())
                {
                    for (int i = np.length - 1; i >= 0; i--)
                    {
                        np[i] = bsaturate(d[i] * c);
                    }
                }
                else
                {   int k=0;
                    for(int i=0; i < height; i++)
                    for(int j=0; j < width; j++)
                        np[k++] = fpixelTobpixel(fpixel(j,i,plane)*c);
                }
            }
            return MkIntelBImage(newdata,width,height);
        }
        else if(b instanceof Jimage)
            return super.Inject(b,Doperator.TIMES);
        else return Universal.undefinedValue;
    }

    public Jimage shift(int i)
    {   byte[][] newdata = newData();
        for(int plane = 0; plane < planes; plane++)
        {   byte[] np = newdata[plane]; 
            ImageTransfer x = new ImageTransfer(width,height,data[plane],startindata,scanlinelength);
            ImageTransfer z = new ImageTransfer(width,height,np,0,width);
            intelshift(x,i,z);            
        }
        return MkIntelBImage(newdata,width,height);
    }

    public Jimage convolve(double[]k) { return sepconvolve(k); }
    
    public synchronized Jimage convolve(double[][] kernel)
    {   
	    int Kx = kernel[0].length;
	    int Ky = kernel.length;

	    int newwidth = width;
        int newheight = height;

        byte[][] allnewdata = new byte[planes][];
        int[] intkernel = new int[Kx*Ky];
            
        int k=0;
        // Weights are converted to pixel bytes and flattened column by column, so kernel[j][i]
        // lands at i*Ky + j, with the rows of kernel running in the y direction.
        for(int i = 0; i < Kx; i++)
        for(int j = 0; j < Ky; j++)
	{ float f = (float) kernel[j][i];
	  intkernel[k++] = Jimage.fpixelTobpixel(f);
	}

        for(int plane = 0; plane < planes; plane++)
        {   byte[] newdata = new byte[newwidth*newheight];
            allnewdata[plane] = newdata;
            ImageTransfer x = new ImageTransfer(width,height,data[plane],startindata,scanlinelength);
            ImageTransfer z = new ImageTransfer(width,height,newdata,0,width);
            intelconvolve(x,z,intkernel,Kx,Ky);
        }
        return MkIntelBImage(allnewdata,newwidth,newheight);
    }
    
    /**
     * The same 1-D kernel, converted to pixel bytes, is applied along both axes, and the output
     * keeps the input's size.
     */
    public Jimage sepconvolve(double[] k)
    {   
	    int newwidth = width;
        int newheight = height;
        
        byte[][] allnewdata = new byte[planes][];

        int intkernel[] = new int[k.length];
            
        for(int i = 0; i < k.length; i++)
	    {
	    	float f = (float) k[i];
	  		intkernel[i] = Jimage.fpixelTobpixel(f);
	    }
	    
        for(int plane = 0; plane < planes; plane++)
        {   
        	byte[] newdata = new byte[newwidth*newheight];
            allnewdata[plane] = newdata;
            ImageTransfer x = new ImageTransfer(width,height,data[plane],startindata,scanlinelength);
            ImageTransfer z = new ImageTransfer(width,height,newdata,0,width);
            intelsepconvolve(x,z,intkernel,intkernel,k.length,k.length);
        }
        return MkIntelBImage(allnewdata,newwidth,newheight);
    }
	
	/* getScaledInstanceIntel aligns pixel corners! */
	public Jimage getScaledInstanceIntel(int nwidth, int nheight)
    {   	byte[][] newdata = new byte[planes][nwidth*nheight];
		// Values are mapped by v*0.48 + 0.5 before the native resize and mapped back afterwards by
		// subtracting 0.5 and multiplying by 1/0.48; a flat area of 0.25 becomes 0.62, then 0.12,
		// then 0.25 again.
		IntelBImage pos = (IntelBImage) times(0.48).plus(new Numeric(0.5));
        for(int z = 0; z < planes; z++)
        {    ImageTransfer x = new ImageTransfer(width,height,pos.data[z],pos.startindata,pos.scanlinelength);
             ImageTransfer y = new ImageTransfer(nwidth,nheight,newdata[z],0,nwidth);
             intelResize(x,y,width,height,nwidth,nheight);
        }
        Jimage res = (IntelBImage) MkIntelBImage(newdata,nwidth,nheight);
		Numeric minus05=new Numeric(-0.5);
        res=(Jimage) (res.plus(minus05));
        res = (Jimage) res.times(new Numeric(1 / 0.48));
        return res;
    }

    public Jimage abs()
    {   byte newdata[][];
        // t wraps newdata before it is filled; the native calls write straight into that shared
        // buffer.
        ByteImage t = new IntelBImage(newdata = new byte[planes][width*height],width,height,width,0);
        for(int z = 0; z < planes; z++)
        {   ImageTransfer x = new ImageTransfer(width,height,data[z],startindata,scanlinelength);
            ImageTransfer y = new ImageTransfer(width,height,newdata[z],0,width);
            intelAbs(x,y);
        }
        return t;
    }

    /**
     * Native entry points: each reads from the src transfer and writes into dst, whose buffer the
     * Java caller allocates.
     */
    static native void intelsq(ImageTransfer src, ImageTransfer dst);

    static native void intelAbs(ImageTransfer src, ImageTransfer dst);

    static native double intelNorm(ImageTransfer src, int bytesPerPixel);

    static native void intelResize(ImageTransfer src, ImageTransfer dst, int srcWidth, int srcHeight, int dstWidth, int dstHeight);

    static native void intelbilinearfromquad(ImageTransfer src, double[][] quad, ImageTransfer dst);

    /**
     * op is the code produced by Doperator.Encode.
     */
    static native void intelDyad(int op, ImageTransfer src1, ImageTransfer src2, ImageTransfer dst);

    static native void intelconvolve(ImageTransfer src, ImageTransfer dst, int[] kernel, int kernelWidth, int kernelHeight);

    static native void intelsepconvolve(ImageTransfer src, ImageTransfer dst, int[] kernelX, int[] kernelY, int lengthX, int lengthY);

    /**
     * c is the scalar as one byte, in the encoding prepared by dyad.
     */
    static native void intelscalar(int op, ImageTransfer src, byte c, ImageTransfer dst);

    static native void intelshift(ImageTransfer src, int c, ImageTransfer dst);
}
