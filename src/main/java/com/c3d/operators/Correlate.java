/*
 * Scores how similar two images are, for use as a dyadic operator. Each variant works on float
 * images and divides a sum over pixels by the product of the two images' l2Norm values. apply
 * wraps the apply3 score in a Numeric.
 */
package com.c3d.operators;

import com.c3d.image.IntelFImage;
import com.c3d.image.Jimage;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

public class Correlate extends Doperator {
  public String toString() { return "Correlate "; }
  public Universal apply(Universal a,Universal b) { return new Numeric(apply3((Jimage)a, (Jimage)b)); }

  /**
   * Subtracts each image's mean, then sums the squared differences between the centred images,
   * normalises and negates, so images that match more closely give values nearer zero from below.
   * If either centred image has a zero norm, the double division gives an infinite or NaN result.
   */
  public static double apply3(Jimage a, Jimage b) { /* returns negative correlation */
    a = new IntelFImage((Jimage)a.subscript(0));
    b = new IntelFImage((Jimage)b.subscript(0));
    double suma = a.sum(0);
    double sumb = b.sum(0);
    // sum(0) covers plane 0, so dividing by width*height gives the mean pixel value.
    double meana = suma / (a.width * a.height);
    double meanb = sumb / (b.width * b.height);
    Jimage difa = (Jimage)a.minus(meana);
    Jimage difb = (Jimage)b.minus(meanb);
    Jimage difab = (Jimage)difa.minus(difb);
    Jimage sqdif = difab.sqr();
    double numerator = sqdif.sum(0);
    double corr = numerator / (difa.l2Norm() * difb.l2Norm());
    return -corr;
  }

  /**
   * Sums the products of the mean-centred pixels and divides by the product of their norms. An
   * input that is already an IntelFImage is used whole and is not cut to plane 0.
   */
  public static double apply4(Jimage a, Jimage b) { /* returns positive correlation */
    if (!(a instanceof IntelFImage)) a = new IntelFImage((Jimage)a.subscript(0));
    if (!(b instanceof IntelFImage)) b = new IntelFImage((Jimage)b.subscript(0));
    double suma = a.sum(0);
    double sumb = b.sum(0);
    double meana = suma / (a.width * a.height);
    double meanb = sumb / (b.width * b.height);
    Jimage difa = (Jimage)a.minus(meana);
    Jimage difb = (Jimage)b.minus(meanb);
    Jimage prodab = (Jimage)difa.times(difb);
    double numerator = prodab.sum(0);
    double corr = numerator / (difa.l2Norm() * difb.l2Norm());
    return corr;
  }
  /**
   * Like apply3, but with no mean subtraction, so a difference in brightness lowers the score.
   */
  public static double apply1(Jimage a, Jimage b) { /* negative correlation */
    a = new IntelFImage((Jimage)a.subscript(0));
    b = new IntelFImage((Jimage)b.subscript(0));
    Jimage difab = (Jimage)a.minus(b);
    Jimage sqdif = difab.sqr();
    double numerator = sqdif.sum(0);
    double corr = numerator / (a.l2Norm() * b.l2Norm());
    return -corr;
  }
  /**
   * Uncentred counterpart of apply4: the sum of pixel products divided by the product of the
   * norms.
   */
  public static double apply2(Jimage a, Jimage b) {
    a = new IntelFImage((Jimage)a.subscript(0));
    b = new IntelFImage((Jimage)b.subscript(0));
    Jimage prodab = (Jimage)a.times(b);
    double numerator = prodab.sum(0);
    double corr = numerator / (a.l2Norm() * b.l2Norm());
    return corr;
  }
}
