/*
 * Rotates the three colour planes into a basis whose first axis is the equal-weight sum and whose
 * other two carry colour differences. It passes those two difference planes through GammaCorrect
 * with parameter b, then maps all three back with an approximate inverse matrix.
 */
package com.c3d.image;

import com.c3d.operators.Doperator;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;

public class Resaturate extends Doperator{
  /**
   * Rows 1 and 2 each sum to about zero, so a grey pixel with equal planes gives zero in planes 1
   * and 2 after the twist.
   */
  double[][] orthogonalbasis =
    { {.577d, .577d, .577d},
      {0d,   -.707d, .707d},
      {-.707d,.353d, .353d}};
  // just slightly spoofed inverse basis
  double[][] inversebasis =
    { {.5772d,    -.000d,    -.9434d},
      {0.578d,    -.7072d,    .4717d},
      {0.578d,     .7072d,     .4717d}};
  double subconst = 0d;

  public Universal apply(Universal a, Universal b){
     return apply((Jimage) a, (Numeric) b);
  }

  public Universal apply(Jimage a, Numeric b){
       // The Numeric is read as a float and widened to double for the overload below.
       return apply(a,b.floatValue());
  }

  public Jimage apply(Jimage a, double b){
   Jimage or = new ColourTwist(orthogonalbasis).apply(a);
         Jimage y = (Jimage) or.subscript(0);
         Jimage u = (Jimage) or.subscript(1);
         Jimage v = (Jimage) or.subscript(2);
         GammaCorrect gc = new GammaCorrect();
         Jimage uv = (Jimage) u.concat(v);
         // Plane 0 is not passed to GammaCorrect; it is concatenated back in front of the adjusted
         // pair before the inverse transform.
         uv = gc.apply(uv,b);
         Jimage full = (Jimage) y.concat(uv);
              full= new ColourTwist(inversebasis).apply(full);
         return full;
  }
}
