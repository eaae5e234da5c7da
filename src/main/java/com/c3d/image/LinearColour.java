package com.c3d.image;

import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

/**
 * Default colour conversion: set of linear transforms
 * uses inheritance (for a transform)
 * mulitiplies original image by matrix mat.
 * Each row of mat generates one ouput plane.
 *
 * mat[i][j] weights original plane j to ouput plane i
 */
class LinearColour  extends Moperator
{

                     // default settings
 double[][] mat = {{ 1.3d,-0.05d, -0.2d, 1.5d},
                   {-0.20d, 1.15d,  -0.1d, 1.58d},
                   {-0.40d, -0.30d, 1.50d, 1.60d}};
 double[] sharpen = { -.1d, 1.34d, -.1d};
 boolean lowcontrast = true;
 boolean whitebalance = true;
 boolean resaturating = false;
 boolean gamma = true;
 double satconst = 0.8;

                  // convenience constants
 int r = 0;
 int g = 1;
 int b = 2;

 float k = 0.35f;	// how strongly white balance call be applied
// how strong gamma is with respect to sensed qty..
// gamma = 1/gammaval
 double gammaval = 1.6d;

  Jimage matcolourconvert(Jimage src){
       double scalefactor = 0.5d;
       Numeric half = new Numeric(scalefactor);
       Jimage fastgreen = (Jimage) src.subscript(g);
       Jimage lowsrc =  (Jimage) (lowcontrast ?
            src.times(scalefactor).plus(half)
            : src);
       if (gamma) lowsrc = new GammaCorrect().apply(lowsrc, gammaval);
       if(resaturating) lowsrc = new Resaturate().apply(lowsrc, satconst);
       ColourTwist ct = new ColourTwist(mat);
       Jimage twisted = ct.apply(lowsrc);
       Jimage Red = (Jimage) twisted.subscript(r);
       Jimage Green = (Jimage) twisted.subscript(g);
       Jimage Blue = (Jimage) twisted.subscript(b);

            // scale down the image, and compute
            // mean pixel by pixel brightness levels
          float redm = Red.getScaledInstance(3,3).fpixel(1,1,0);
          float bluem = Blue.getScaledInstance(3,3).fpixel(1,1,0);
          float greenm = Green.getScaledInstance(3,3).fpixel(1,1,0);
          float ym = (redm+bluem+greenm)/3; // computed luminance
          System.out.println("means r\tg\tb");
          System.out.println("          "+redm+"\t"+greenm+"\t"+bluem);
           if (whitebalance){
              Red = (Jimage)
                Red.times((ym + k*ym)/(k*ym + redm));
              Green = (Jimage)
                Green.times((ym + k*ym)/(k*ym + greenm));
              Blue = (Jimage)
                Blue.times((k*ym + ym)/(k*ym + bluem));
          }
          Jimage full = (Jimage) Red.concat(Green.concat(Blue));
          if(resaturating) full = new Resaturate().apply(full,satconst);

           full = (Jimage) (lowcontrast ?
            ((Jimage) full.minus(0.45d)).times(2.3d)
            : full);
           full = full.convolve(sharpen);
        return full;
  }

  /**
   * Use as a stand alone application..
   * dangerous default turns on sharpening, contrast
   * enhancement
   */

 public static void main(String[] args){
  boolean verbose = false;
  if(args.length<2) {
    System.out.println("usage: LinearColout input.jpg output.jpg");
  } else {
      String inputfilename = args[0];
      String outputfilename = args[1];
       try {
           if (verbose)
          System.out.println("Reading :"+inputfilename);
         Jimage j = new IntelFImage(3); // preferred type
         j.getImage(inputfilename);

         Moperator toc = new LinearColour();
         j = (Jimage) toc.apply(j);

                      // write as JPEG, at quality 99% (of 100%)
                      // this is assumed to be superb quality
         j.putJPEGImage(outputfilename,99);
         System.out.println("done");
       } catch ( Exception e) {
           System.out.println(e);
       }
    System.exit(0);
  }
 }
 /**
  * General purpose entry point
  */
 public Universal apply(Universal u){
   return matcolourconvert((Jimage) u);
 }

}
