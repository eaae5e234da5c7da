/*
 * Turns a single-plane mosaic image into a three-plane red, green, blue image: each 2x2 cell is
 * split into quarter-size planes, these are scaled back to full size, and the sampled positions
 * are restored before the planes are joined. main reads a file, converts it and writes a JPEG.
 */
package com.c3d.image;

import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Universal;

public class DeBayer extends Moperator
{
	public static void main(String[] args)
	{
		boolean verbose = false;
		if (args.length < 2) System.out.println("usage: deBayer input.gif output.jpg");
		else
		{
			String inputfilename= args[0];
			String outputfilename= args[1];
			try
			{
				if (verbose) System.out.println("Reading :"+inputfilename);
				Jimage j = new IntelImage(1);
				j.getImage(inputfilename);
				Moperator toc = new DeBayer();
				j = (Jimage) toc.apply(j);
				j.putJPEGImage(outputfilename,99);
				System.out.println("done");
			}
			catch (Exception e)
			{
				System.out.println(e);

			}
		}
	}

	Jimage intoplanes(Jimage src)
	{
		Jimage red   = new IntelFImage (src.width/2, src.height/2,1);
		Jimage blue  = new IntelFImage (src.width/2, src.height/2,1);
		Jimage green = new IntelFImage (src.width/2, src.height/2,1);
		// The -1 bounds skip a trailing odd column or row, which has no complete 2x2 cell.
		for (int x = 0; x < src.width - 1; x+=2)
			for (int y = 0; y < src.height - 1; y+=2)
			{
				// Each cell has red at its top right, blue at its bottom left and green on the
				// diagonal, whose two samples are averaged.
				red.setPixel(x/2,y/2,0,src.fpixel(x+1,y,0));
				blue.setPixel(x/2,y/2,0,src.fpixel(x,y+1,0));
				green.setPixel(x/2,y/2,0,(src.fpixel(x+1,y+1,0)+src.fpixel(x,y,0))*0.5);
			}
		// Scaling fills the positions between samples; the loop below then puts back the measured
		// values at their own pixels.
		red = red.getScaledInstance(src.width,src.height);
		blue = blue.getScaledInstance(src.width,src.height);
		green = green.getScaledInstance(src.width,src.height);
		for (int x = 0 ; x < src.width - 1;x+=2)
			for (int y = 0 ; y < src.height - 1;y+=2)
			{
				green.setPixel(x+1,y+1,0,src.fpixel(x+1,y+1,0));
				green.setPixel(x ,y,0,src.fpixel(x,y,0));
				red.setPixel(x+1,y,0,src.fpixel(x+1,y,0));
				blue.setPixel(x,y+1,0,src.fpixel(x,y+1,0));
			}
		return (Jimage) (red.concat((green.concat(blue))));
	}

	public Universal apply(Universal u)
	{
		Jimage b = (Jimage) u;
		return intoplanes(b);
	}
}
