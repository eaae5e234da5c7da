/*
 * Takes a pixelwise square root of an image through a table of 4096 entries, one for each short
 * pixel value from -2048 to 2047, converted with spixelTofpixel and set to zero where negative.
 */
package com.c3d.operators;

import com.c3d.image.Jimage;
import com.c3d.util.atomic.Universal;

public class Sqrt extends Moperator {
  double[] table;
  public Sqrt() {
    table = new double[4096];
    for(int i = -2048; i <= 2047; i++) {
      float n = Jimage.spixelTofpixel(i);
      if (n < 0) table[i - -2048] = 0.0;
      else table[i - -2048] = Math.sqrt(n); 
    }
  }
  Jimage compute(Jimage im) {
    Jimage nd = im.oneOfThese();
    nd.setDimensions(im.width, im.height);
    for (int z = 0; z < im.planes; z++) {
      for (int x = 0; x < im.width; x++) {
        for (int y = 0; y < im.height; y++) {
          // The 2048 offset makes pixel -2048 read entry 0 and pixel 2047 read entry 4095; a value
          // outside that range throws ArrayIndexOutOfBoundsException.
          int i = im.spixel(x, y, z) - -2048;
          nd.setPixel(x, y, z, table[i]); 
        }
      }
    }
    return nd;
  }
  public Universal apply(Universal a) { return apply((Jimage)a); }
  public Jimage apply(Jimage a) { return compute(a); }
}
