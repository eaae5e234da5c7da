/*
 * Takes planes 0, 1 and 2 of an image as X, Y and Z, mixes them through a fixed 3x3 matrix,
 * roughly the inverse of RGB2XYZ's, and returns the results concatenated as R, G, B.
 */
package com.c3d.image;

import com.c3d.operators.Moperator;
import com.c3d.util.atomic.Universal;

public class XYZ2RGB  extends Moperator{
  /**
   * The cast means any argument that is not a Jimage throws ClassCastException.
   */
  public Universal apply(Universal a){ return apply((Jimage) a);}

  public Jimage apply(Jimage a){
    Jimage X = (Jimage) a.subscript(0);
    Jimage Y = (Jimage) a.subscript(1);
    Jimage Z = (Jimage) a.subscript(2);
    Jimage R = (Jimage)
       X.times(3.24d).plus(Y.times(-1.537d).plus(Z.times(-.498d)));
    Jimage G = (Jimage)
       X.times(-.969d).plus(Y.times(1.875d).plus(Z.times(.041d)));
    Jimage B = (Jimage)
       X.times(.056d).plus(Y.times(-.204d).plus(Z.times(1.057d)));
    return (Jimage) R.concat(G).concat(B);
  }
}
