/*
 * Monadic operator that casts its operand to Jimage, builds a FractalEncoding of it and returns
 * that encoding's getDoubleOf result.
 */
package com.c3d.operators;

import com.c3d.image.FractalEncoding;
import com.c3d.image.Jimage;
import com.c3d.util.atomic.Universal;

public class FractalDouble extends Moperator {
  public Universal apply(Universal b) {
    Jimage im = (Jimage)b;
    FractalEncoding fe = new FractalEncoding(im);
    return fe.getDoubleOf();
  }
}
