/*
 * Takes planes 0, 1 and 2 of an image as R, G and B, mixes them through a fixed 3x3 matrix, and
 * returns the three mixed planes concatenated as X, Y, Z.
 */
package com.c3d.image;

import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Universal;

public class RGB2XYZ extends Moperator{

  /**
   * The cast means any argument that is not a Jimage throws ClassCastException.
   */
  public Universal apply(Universal a){ return apply((Jimage) a);}

  public Jimage apply(Jimage a){
    Jimage R = (Jimage) a.subscript(0);
    Jimage G = (Jimage) a.subscript(1);
    Jimage B = (Jimage) a.subscript(2);
    Jimage X = (Jimage)
       R.times(.412d).plus(G.times(.357d).plus(B.times(.180d)));
    Jimage Y = (Jimage)
       R.times(.212d).plus(G.times(.715d).plus(B.times(.072d)));
    Jimage Z = (Jimage)
       R.times(.019d).plus(G.times(.119d).plus(B.times(.950d)));
    return (Jimage) X.concat(Y).concat(Z);
  }
}
