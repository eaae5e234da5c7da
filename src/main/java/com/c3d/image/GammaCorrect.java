/*
 * Gamma-corrects an image by raising each pixel value to 1/power through a 256-entry lookup table
 * indexed by unsigned pixel value; apply accepts the exponent as Numeric or double.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

public class GammaCorrect extends Doperator
{
	double Gamma(double data, double power)
	{	try
		{	double r = Math.pow(data,1/power);
			// A NaN result, such as for a negative value with a fractional exponent, is caught
			// below and the value is returned unchanged.
			if (Double.isNaN(r)) throw new ArithmeticException("no real power of " + data);
			return r;
		} catch(Exception e)
		{	return data;
		}
	}
	
	Jimage Gamma(Jimage data, double power)
	{ Jimage nd = data.oneOfThese();
		nd.setDimensions(data.width,data.height);
		double table[] = new double[256]; // move out if handier
	  for(int i=0; i<256; i++)
	  { table[i] = Gamma(Jimage.upixelTofpixel(i), power);
	  }
		for(int z=0; z<data.planes; z++)
							for(int x=0; x<data.width; x++)
							for(int y=0; y<data.height; y++)
							{
						  nd.setPixel(x,y,z, table[data.upixel(x,y,z)]);
							}
			return nd;
	}

	public Universal apply(Universal a, Universal b)
	{	return apply((Jimage) a, (Numeric) b);
	}
	
	public Universal apply(Jimage a, Numeric b)
	{	return apply(a,b.floatValue());
	}
	
	public Jimage apply(Jimage a, double b)
	{	return Gamma(a,b);
	}
}
