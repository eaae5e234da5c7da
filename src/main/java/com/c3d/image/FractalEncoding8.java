/*
 * Doubles an image's size, building fine detail on the luminance plane from its likeness across
 * scales. The constructor keeps a half-size luminance as the reference and stores the full-size
 * residual detail in datasrc via setSource. It then indexes 4x4 windows of the half-size image,
 * each shrunk to four averages. doubleUp looks up each 2x2 block of the half-size image in that
 * index, scales the matched 8x8 detail patch by a contrast map, rotates it and adds it to the
 * enlarged luminance, caching the matches in list. The public methods append the enlarged chroma
 * planes and convert to RGB.
 */
package com.c3d.image;

import com.c3d.util.atomic.Numeric;

public class FractalEncoding8 extends FractalEncoding
{
    Jimage yuvim;
    Jimage halfy;
    Jimage yim;

    /**
     * Cached match codes, one per 2x2 half-size block; doubleUp searches and computes contrasts
     * only while this is null, so clearing it forces both to be redone.
     */
    BlockCode list = null;
    Jimage doubley,doubleyuv, quartery;
    Jimage contim; double contscale = 4;

    public Jimage getDoubleOf()
    {   Jimage res = doubleUp();
        res = (Jimage) res.concat(doubleyuv.subscript(1).concat(doubleyuv.subscript(2)));
        res = res.YUV2RGB();
        return res;
    }

    void setSource(Jimage detailed)
    {
        datasrc = (Jimage) detailed.minus(halfy.getScaledInstance(width,height));
    }

    /**
     * Each of the first two passes shrinks its result back to the original size to become the new
     * detail source, then clears list so the next pass matches against it; the first pass reuses
     * any list already cached.
     */
    public Jimage getIteratedDoubleOf()
    { 
       Jimage res = doubleUp();
       setSource(res.getScaledInstance(width,height));

       list=null;
       res = doubleUp();
       setSource(res.getScaledInstance(width,height));

       list=null;
       res = doubleUp();
       res = (Jimage) res.concat(doubleyuv.subscript(1).concat(doubleyuv.subscript(2)));
       return res.YUV2RGB();
    }

    Jimage doubleUp()
    { int scalediv = 2;
      Jimage target = src.oneOfThese();
      target.setDimensions(width*2,height*2);
      byte pixels[] = new byte[4];
      float fpixels[][] = new float[2][2];
      float block[][] = new float[bigpatch][bigpatch];
      int patcharea = bigpatch*bigpatch;
      if(list == null)
      { // Initial Random descent;
          contim = new FloatImage(1);
          contim.setDimensions(refsrc.width/2,refsrc.height/2);
          for(int z=0; z<1; z++)
          for(int x = refsrc.width - 2; x >= 0; x -=2)
          for(int y = refsrc.height - 2; y >= 0; y -=2)
          { // Initially sample next bigger scale
            pixels[0] = refsrc.bpixel(x, y, z);
            pixels[1] = refsrc.bpixel(x+1, y, z);
            pixels[2] = refsrc.bpixel(x+1, y+1, z);
            pixels[3] = refsrc.bpixel(x, y+1, z);
            fpixels[0][0] = refsrc.fpixel(x, y, z);
            fpixels[0][1] = refsrc.fpixel(x+1, y, z);
            fpixels[1][1] = refsrc.fpixel(x+1, y+1, z);
            fpixels[1][0] = refsrc.fpixel(x, y+1, z);
            // Mean absolute deviation of the block: values 10, 20, 30, 40 have mean 25 and
            // deviation (15+5+5+15)/4 = 10.
            float targav = (fpixels[0][0]+fpixels[1][1]+fpixels[0][1]+fpixels[1][0])/4;
            float targmad = 0;
            for(int i=0; i<2; i++)  for(int j=0; j<2; j++)
                    targmad += Math.abs(fpixels[i][j] - targav);
            targmad /= (float) 4;
            
            float mapping[];
            // The result holds plane, full-size x and y, rotation and contrast; if no index entry
            // is found the match falls back to (0,0) with no rotation.
            mapping = index.getBestMatch(pixels);
            int sx = (int) mapping[1]; // Position in parent
            int sy = (int) mapping[2];
            int rotation = (int) mapping[3]; // % 4
            byte sz = (byte) mapping[0]; // plane
            float contrast = mapping[5];
            // Calculate departure from model for source patch
            Jimage srcpatch = datasrc.subImage(sx,sy,bigpatch,bigpatch);
            float srcmad = srcpatch.fmodulus()/patcharea;
            // The index's contrast is replaced by the ratio of block deviation to the patch's
            // fmodulus per pixel, e.g. 3 / 1.5 = 2; a zero patch gives 1 and the ratio is capped
            // at contscale.
            if (srcmad == 0)
                contrast = 1;
            else contrast = targmad / srcmad; 
	    if(contrast > contscale) // restrict range
              contrast = (float) contscale;
	     contim.setPixel(x/2, y/2, 0,(float) contrast/contscale);
           
            // Half-size coordinates map to the doubled image at four times scale: the block at x =
            // 6 covers 24..31, one bigpatch-wide span.
            int tx = 2*scalediv*x;
            int ty = 2*scalediv*y;
            list = new BlockCode(sx,sy, tx,ty, rotation,contrast,list); // prepend
          }
          contim = contim.getScaledInstance(width*2,height*2);
       }
       Numeric brighten = new Numeric(contscale); 

       for(BlockCode p = list; p != null; p = p.next)
       { Jimage srcpatch = datasrc.subImage(p.sx,p.sy,bigpatch,bigpatch);
	 // Multiplying by contscale undoes the division made when the contrast was stored, so each
	 // patch pixel gets the contrast at its own target position.
	 Jimage contsub = (Jimage) contim.subImage(p.tx,p.ty,bigpatch,bigpatch).times(brighten);
         Jimage adjustedsrc = (Jimage) srcpatch.times(contsub);
         int i,j;
         for(i=0; i<bigpatch; i++)
		  for(j=0; j<bigpatch; j++)
			  block[j][i] = adjustedsrc.fpixel(i,j,0);
		
	
          int rotation = p.rot; int tx = p.tx; int ty = p.ty;
          for(i=0; i<rotation; i++)
          { rotate(block);
          }
	  // Detail is added to doubley, which is never modified, so repeated calls do not compound.
	  for(i=0; i<bigpatch; i++)
		  for(j=0; j<bigpatch; j++)
		      target.setPixel(tx+i,ty+j,0,Jimage.fsaturate(doubley.fpixel(tx+i,ty+j,0) + block[j][i]));
       }
       return target;
    }

    public FractalEncoding8(Jimage im)
    { yuvim = im.RGB2YUV();
	yim = src = (Jimage) yuvim.subscript(0);
       bigpatch = 8;
       width = im.width;
       height = im.height;
       byte pixels[] = new byte[4];

       index = new FractalIndex();  
       // pyramid building
       
       int hw,hh;
       hw = im.width/2; hh = im.height/2;
       halfy = yim.getScaledInstance(hw,hh);
       Jimage him = refsrc = halfy;
       quartery = halfy.getScaledInstance(hw/2,hh/2);
       
       setSource(yim); // derive datasrc from the luminance plane
       // Hairy bit; saving factor of two in domain blocks 
       doubleyuv = yuvim.getScaledInstance(width*2,height*2);
       doubley = (Jimage) doubleyuv.subscript(0);
       

      // Stopping four short of the edge keeps x+3 and y+3 inside the half-size image.
      for(int x = 0; x < hw-4; x++)
      for(int y = 0; y < hh-4; y++)
        for(int z=0; z<1; z++)
        { pixels[0] = (byte) ((him.bpixel(x, y, z) + him.bpixel(x+1, y, z) + him.bpixel(x+1, y+1, z) + him.bpixel(x, y+1, z))/4);
          pixels[1] = (byte) ((him.bpixel(x+2, y, z) + him.bpixel(x+3, y, z) + him.bpixel(x+3, y+1, z) + him.bpixel(x+2, y+1, z))/4);
          pixels[2] = (byte) ((him.bpixel(x+2, y+2, z) + him.bpixel(x+3, y+2, z) + him.bpixel(x+3, y+3, z) + him.bpixel(x+2, y+3, z))/4);
          pixels[3] = (byte) ((him.bpixel(x, y+2, z) + him.bpixel(x+1, y+2, z) + him.bpixel(x+1, y+3, z) + him.bpixel(x, y+3, z))/4);
            // Offsets are doubled to full-size coordinates, so a match names the 8x8 datasrc patch
            // covering the same area as the 4x4 half-size window.
            index.indexPatch(pixels, z,x*2,y*2); // plane no., match offset
        }
    }
}
